/*
 * Hands out the single shared configuration cache, the DefaultConfigCache instance.
 */
package app.config;

/**
 * 配置访问。
 */
public class ConfigAccess {

    public static ConfigCache getInstance() {
        return DefaultConfigCache.getInstance();
    }

}
