/*
 * Fixed ID strings and the content server base URL. baseUrl is a mutable static, and the tests
 * overwrite it to point at a local server.
 */
package unnamed;

public class Config {
    // 内容服务器，可用 -Dbaby.server=http://host:port/ 指定
    public static String baseUrl = System.getProperty("baby.server", "http://data-baby.sample-app.example/");

    public static String getAppId() {
        return "1110000001";
    }

    public static String getSplashPosId() {
        return "1000000000000001";
    }

    public static String getFlashAdPosId() {
        return "1000000000000002";
    }

    public static String getBannerPosId() {
        return "1000000000000003";
    }
}
