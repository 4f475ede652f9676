/**
 * 与 GameState 是同一个类 (Hero、FrameManager 用这个名字)
 */
class Game extends GameState {
}
