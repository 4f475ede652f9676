/**
 * 计费与链接：即 Config (子类，没有自己的成员)
 */
class Billing extends Config {
}
