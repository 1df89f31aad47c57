/*
 * Holds the handlers for the editor's plugin main, list and detail screens in one shared instance.
 * Callers chain the setters, and the screens read the handlers back later.
 */
package plugin;

/**
 * The handlers the editor's plugin screens (main, list, detail) report to.
 */
public class PluginConfig {

    /**
     * The three handler interfaces declare no methods, so they serve only as the types of what is
     * stored.
     */
    public interface MainHandler {
    }

    public interface ListHandler {
    }

    public interface DetailHandler {
    }

    private static final PluginConfig instance = new PluginConfig();
    /**
     * Each handler stays null until its setter is called, so readers must cope with an unset one.
     */
    private MainHandler mainHandler;
    private ListHandler listHandler;
    private DetailHandler detailHandler;

    public static PluginConfig getInstance() {
        return instance;
    }

    public PluginConfig setMainHandler(MainHandler mainHandler) {
        this.mainHandler = mainHandler;
        return this;
    }

    public PluginConfig setListHandler(ListHandler listHandler) {
        this.listHandler = listHandler;
        return this;
    }

    public PluginConfig setDetailHandler(DetailHandler detailHandler) {
        this.detailHandler = detailHandler;
        return this;
    }

    public MainHandler getMainHandler() {
        return mainHandler;
    }

    public ListHandler getListHandler() {
        return listHandler;
    }

    public DetailHandler getDetailHandler() {
        return detailHandler;
    }
}
