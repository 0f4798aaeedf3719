/*
 * Abstract accounting core module kept as one static instance, which Counter reads for its clicks
 * map. setInstance unplugs the previous instance before storing and plugging the new one.
 * Lifecycle hooks do nothing unless overridden, and subclasses must supply getDefaultFormat.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Utils;

public abstract class Accounting implements CoreModule {

    private static final String ACCOUNTING_PATH = "/accounting";

    public static class ClicksMap {

        private static ClicksMap defMap = new ClicksMap();

        private int[] bwClicksMap;
        private int[] colorClicksMap;

        public static ClicksMap getDefault() {
            return defMap;
        }

        // one click per page, two clicks for the large formats
        static {
            // Thirteen slots, one per format index, matching the formats array in Counter.Output;
            // slots 0, 3, 6 and 11 are set to 2 and the rest to 1.
            defMap.bwClicksMap = new int[13];
            Utils.set(defMap.bwClicksMap, 1);
            defMap.bwClicksMap[0] = 2;
            defMap.bwClicksMap[6] = 2;
            defMap.bwClicksMap[3] = 2;
            defMap.bwClicksMap[11] = 2;

            defMap.colorClicksMap = new int[13];
            Utils.set(defMap.colorClicksMap, 1);
            defMap.colorClicksMap[0] = 2;
            defMap.colorClicksMap[6] = 2;
            defMap.colorClicksMap[3] = 2;
            defMap.colorClicksMap[11] = 2;
        }

        /**
         * Leaves both tables null, so getClicksPerPage throws until they are set.
         */
        public ClicksMap() {
        }

        public ClicksMap(int[] bwClicksMap, int[] colorClicksMap) {
            this.bwClicksMap = bwClicksMap;
            this.colorClicksMap = colorClicksMap;
        }

        public int[] getBwClicksMap() {
            return bwClicksMap;
        }

        /**
         * Plain index lookup: a format outside the table throws ArrayIndexOutOfBoundsException.
         * With the default map, getClicksPerPage(true, 3) is 2 and getClicksPerPage(false, 4) is
         * 1.
         */
        public int getClicksPerPage(boolean color, int format) {
            return color ? colorClicksMap[format] : bwClicksMap[format];
        }

        public int[] getColorClicksMap() {
            return colorClicksMap;
        }

        public void setBwClicksMap(int[] bwClicksMap) {
            this.bwClicksMap = bwClicksMap;
        }

        public void setColorClicksMap(int[] colorClicksMap) {
            this.colorClicksMap = colorClicksMap;
        }

    }

    private static Accounting instance;
    public static int LOG_RECORDS_MAX = 5000;

    public static Accounting getInstance() {
        return instance;
    }

    /**
     * The argument must not be null, because plug() is called on it right after it is stored.
     */
    public static void setInstance(Accounting instance) {
        Accounting old = Accounting.instance;
        if (null != old) {
            old.unplug();
        }
        Accounting.instance = instance;
        Accounting.instance.plug();
    }

    private volatile int logCount;

    public ClicksMap getClicksMap() {
        return ClicksMap.getDefault();
    }

    public abstract int getDefaultFormat();

    public Language.Msg getStatusLine() {
        return new Language.Msg();
    }

    public void plug() {
    }

    public void reconfigure(Properties localProps, Properties props) {
    }

    public void restart() {
    }

    public void resume() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void suspend() {
    }

    public void unplug() {
    }

    /**
     * Bridges the CoreModule interface to the static setter; a module that is not an Accounting
     * fails the cast with ClassCastException.
     */
    public void setInstance(CoreModule module) {
        setInstance((Accounting) module);
    }

}
