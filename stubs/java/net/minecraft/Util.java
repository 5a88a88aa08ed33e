// Stand-in for Minecraft's Util: opening files for the user is recorded, since there is no desktop here.
package net.minecraft;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Util {
    private static final List<String> OPENED = new CopyOnWriteArrayList<>();

    private Util() {
    }

    public static List<String> opened() {
        return OPENED;
    }

    public static OS m_137581_() {
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        public void m_137644_(File file) {
            OPENED.add(file.toURI().toString());
        }
    }
}
