package eu.mc.sync.logic.services.player;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Wer seinen Discord-Chat hier nicht lesen will.
 * <p>
 * Die Sperre gilt pro Spieler; Namen werden ohne Ruecksicht auf
 * Gross- und Kleinschreibung verglichen.
 */
public final class DiscordChatMutes {

    /**
     * Nur fuer den Arbeitsspeicher.
     */
    public static final Store IN_MEMORY = new Store() {
        @Override
        public Set<String> load() {
            return new HashSet<>();
        }

        @Override
        public void save(Set<String> muted) {
            // Laeuft nur im Speicher und lebt bis zum Neustart.
        }
    };

    private final Store store;
    private final Set<String> muted;

    public DiscordChatMutes(Store store) {
        // Without a store, mutes live only in memory and are lost on restart.
        this.store = store == null ? IN_MEMORY : store;
        Set<String> loaded = this.store.load();
        this.muted = new HashSet<>();
        if (loaded != null) {
            for (String name : loaded) {
                // Null and blank names from the store are dropped; the rest go through key, so "
                // Steve " and "steve" become one entry.
                if (name != null && !name.trim().isEmpty()) {
                    this.muted.add(key(name));
                }
            }
        }
    }

    /**
     * Wechselt den Zustand und gibt zurueck, ob der Spieler <b>jetzt</b>
     * gesperrt ist.
     */
    public synchronized boolean toggle(String playerName) {
        String key = key(playerName);
        boolean nowMuted;
        if (muted.contains(key)) {
            muted.remove(key);
            nowMuted = false;
        } else {
            muted.add(key);
            nowMuted = true;
        }
        // The store gets a copy on every toggle, never the live set, and the save happens while
        // the lock is held.
        store.save(new HashSet<>(muted));
        return nowMuted;
    }

    public synchronized boolean isMuted(String playerName) {
        return muted.contains(key(playerName));
    }

    public synchronized Set<String> all() {
        // Callers get a snapshot that later toggles do not change.
        return Collections.unmodifiableSet(new HashSet<>(muted));
    }

    private static String key(String playerName) {
        // Locale.ROOT keeps lowercasing independent of the default locale; a null name maps to the
        // empty key.
        return playerName == null ? "" : playerName.trim().toLowerCase(Locale.ROOT);
    }

    public interface Store {

        Set<String> load();

        void save(Set<String> muted);
    }
}
