/**
 * 游戏状态：即 GameState (子类，没有自己的成员)
 */
class Game extends GameState {
}
