/** UiRenderer 的另一个名字 */
final class UiUtil extends UiRenderer {
}
