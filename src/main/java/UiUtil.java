/** 界面绘制：即 UiRenderer (子类，没有自己的成员) */
final class UiUtil extends UiRenderer {
}
