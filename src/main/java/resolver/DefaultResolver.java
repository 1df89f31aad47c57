package resolver;

import storage.NamingUtils;

/**
 * Decides where a copied file goes when its target is taken: nothing is overwritten, the copy gets
 * a free name beside the target ("_1", "_2" ... before the extension).
 */
public class DefaultResolver {

    public String resolve(String sourcePath, String targetPath) {
        return NamingUtils.getRestoreDest(sourcePath, targetPath);
    }
}
