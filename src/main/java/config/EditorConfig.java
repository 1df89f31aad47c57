/*
 * Collects the editor's settings behind setters that return this. The ad switch, ad mapping and
 * activity check go into one EditorOptions; the navigator, listener, context provider, result
 * handler, data source and selection callback are kept here. The data source starts as a
 * GalleryDataSourceImpl and the page manager is made once. The other settings stay null until they
 * are set.
 */
package config;

import android.content.Context;

import androidx.core.util.Consumer;

import com.prisario.photoeditor.manager.IPhotoSelectCallback;

import app.gallery2.GalleryDataSource;
import app.gallery2.GalleryDataSourceImpl;
import pages.PageManager;

/**
 * Settings the app hands to the photo editor through PhotoEditorLauncher.init. Setters chain.
 */
public class EditorConfig {

    /**
     * Tells whether an activity may show editor screens; the instance is stored in the options.
     */
    public interface ActivityCondition {
        boolean check();
    }

    /**
     * Navigator, EventListener and ResultHandler declare no methods here; the config only stores
     * and returns what it is given.
     */
    public interface Navigator {
    }

    public interface EventListener {
    }

    public interface ContextProvider {
        Context getContext();
    }

    public interface ResultHandler {
    }

    /**
     * The ad and activity-check setters write into this object, and getOptions hands it out as it
     * is.
     */
    private final EditorOptions options = new EditorOptions();
    private final PageManager pageManager = new PageManager();
    private Navigator navigator;
    private EventListener eventListener;
    private ContextProvider contextProvider;
    private ResultHandler resultHandler;
    private GalleryDataSource dataSource = new GalleryDataSourceImpl();
    private IPhotoSelectCallback callback;

    public EditorConfig setAdSwitch(AdSwitch adSwitch) {
        options.adSwitch = adSwitch;
        return this;
    }

    public EditorConfig configureAds(Consumer<AdMapping> configurer) {
        // The configurer runs at once on the live mapping, so its putAd calls take effect right
        // away.
        configurer.accept(options.adMapping);
        return this;
    }

    public EditorConfig setActivityCondition(ActivityCondition condition) {
        options.activityCondition = condition;
        return this;
    }

    public EditorConfig setNavigator(Navigator navigator) {
        this.navigator = navigator;
        return this;
    }

    public EditorConfig setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public EditorConfig setContextProvider(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
        return this;
    }

    public EditorConfig setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    /**
     * Passing null here replaces the default data source with null.
     */
    public EditorConfig setDataSource(GalleryDataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public EditorConfig setCallback(IPhotoSelectCallback callback) {
        this.callback = callback;
        return this;
    }

    public EditorOptions getOptions() {
        return options;
    }

    public GalleryDataSource getDataSource() {
        return dataSource;
    }

    public IPhotoSelectCallback getCallback() {
        return callback;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public ContextProvider getContextProvider() {
        return contextProvider;
    }

    public ResultHandler getResultHandler() {
        return resultHandler;
    }

    /**
     * The shop's pages (tabs).
     */
    public PageManager getPageManager() {
        return pageManager;
    }

    /**
     * The same pages, under the name the editor's page base reads them by.
     */
    public PageManager getTabConfig() {
        // Returns the same instance as getPageManager, so a change through either one is seen by
        // both.
        return pageManager;
    }
}
