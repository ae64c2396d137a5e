/*
 * Starts the server stand-ins on loopback for the README's start command and points the app at
 * them through settings of the run (system properties). Each stand-in is named in the README.
 */
package standin;

public class StandIns {

    /** Starts every server stand-in and sets the settings that point the app at them. */
    public static void start() throws Exception {
        new PushServer().useAsPushServer();
        new OssServer(new java.io.File(System.getProperty("oss.root", "target/oss"))).useAsProxy();
        new PayServer().useAsPayServer();
        for (String k : new String[]{"key", "ser", "key1.1", "ser1.1"}) {
            if (System.getProperty("nativecaller." + k) == null) {
                System.setProperty("nativecaller." + k, "standin-" + k);
            }
        }
    }
}
