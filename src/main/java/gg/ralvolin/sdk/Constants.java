/*
 * String identifiers naming app store platforms, such as nowgg and amazon, that callers can
 * compare against.
 */
package gg.ralvolin.sdk;

public class Constants
{
    public static final String NOWGG = "nowgg";
    public static final String AMAZON = "amazon";
    public static final String HUAWEI = "huawei";
    public static final String ONESTORE = "onestore";
    public static final String XIAOMI = "xiaomi";
}
