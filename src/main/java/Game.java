/** The engine's second name: AimController, MiniGameScenes and MiniGameScenes2 call GameState as Game. */
class Game extends GameState
{
}
