/*
 * Lazily loads sp_game_config.properties from the classpath into one shared, mutable Properties
 * object. A failed load leaves that object empty and is never retried. getGdtType parses gdt_type,
 * defaulting to 0.
 */
package com.sp.sdk.core;

import java.io.InputStream;
import java.util.Properties;

public class MainSDK {
    private static Properties sGameConfig;

    public static synchronized Properties getGameConfig() {
        if (sGameConfig == null) {
            sGameConfig = new Properties();
            try (InputStream in = MainSDK.class.getResourceAsStream("/sp_game_config.properties")) {
                sGameConfig.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sGameConfig;
    }

    public static int getGdtType() {
        return Integer.parseInt(getGameConfig().getProperty("gdt_type", "0"));
    }
}
