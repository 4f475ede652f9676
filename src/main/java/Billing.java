/**
 * 与 Config 相同 (FrameManager 用这个名字)
 */
class Billing extends Config {
}
