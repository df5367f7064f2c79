package eu.mc.sync.logic.services.advancement;

/**
 * Turns raw advancement keys into the keys of Minecraft's language files.
 */
public final class AdvancementKeyTranslationService {

    private AdvancementKeyTranslationService() {
    }

    /** Recipe unlocks are advancements too, under {@code recipes/}. */
    public static boolean isRecipeUnlock(String key) {
        // A null key is no recipe unlock; the other two methods throw on null.
        return key != null && path(key).startsWith("recipes/");
    }

    /** {@code minecraft:story/mine_stone} becomes {@code advancements.story.mine_stone.title}. */
    public static String translateToTranslatableKey(String key) {
        return "advancements." + path(key).replace('/', '.') + ".title";
    }

    /** The key without its {@code namespace:} prefix. */
    private static String path(String key) {
        // Without a colon, indexOf gives -1 and the whole key is kept, so story/mine_stone stays
        // story/mine_stone.
        return key.substring(key.indexOf(':') + 1);
    }
}
