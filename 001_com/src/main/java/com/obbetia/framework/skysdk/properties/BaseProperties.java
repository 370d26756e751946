/*
 * Builds one "key=value;" configuration string. It starts with fixed directory entries derived
 * from SKY_DIR, then adds entries from an XML file under SKY_DIR/config. Names can also be
 * collected into a list the caller passes in. loadConfig reads the base file and, only when that
 * file exists, calls loadProductConfig to append entries from the file of the same name under
 * config/product. Each child element of the document root gives one pair, taken from two
 * attributes the caller names, so each subclass decides which attributes act as name and value.
 */
package com.obbetia.framework.skysdk.properties;

import com.obbetia.framework.skysdk.logger.SkyLogger;

import java.io.File;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseProperties {

    /**
     * Every path built here reads this field, so it must be set before a subclass's static fields
     * call loadConfig. Changing it later does not rebuild strings already loaded.
     */
    public static String SKY_DIR = "/skydir";

    public static String loadConfig(String configName, String mNamekey, String mValueKey, List<String> mProperties) {
        String generalConfigsStr = null;
        String cofnigDocPath = SKY_DIR + File.separator + "config" + File.separator + configName;

        // This prefix is returned even when the file is missing. With the default SKY_DIR it
        // includes RES_DIR=/skydir/res; and DB_FILE=/skydir/database/db.data;.
        generalConfigsStr = "@str:SKY_DIR=" + SKY_DIR + ";RES_DIR=" + SKY_DIR + "/res;PLUGIN_DIR=" + SKY_DIR + "/plugins;TEMP_DIR=" + SKY_DIR + "/temp;DB_FILE=" + SKY_DIR + "/database/db.data;MENU_DIR=" + SKY_DIR + "/menu;DB_DIR=" + SKY_DIR + "/database/;VOICE_RES_DIR=" + SKY_DIR + "/voice;";

        System.out.println("cofnigDocPath=" + cofnigDocPath);

        File generalConfig = new File(cofnigDocPath);
        if (generalConfig.exists()) {
            Document doc = SkyXmlHelper.createDocFromFile(cofnigDocPath);

            Node root = doc.getFirstChild();
            // The document's first child may be whitespace or a comment, so siblings are walked
            // until the first other node, which is treated as the root.
            while (root != null && (root.getNodeName().equals("#text") || root.getNodeName().equals("#comment"))) {
                root = root.getNextSibling();
            }
            if (root == null) {
                SkyLogger.e("lw", "Read " + cofnigDocPath + " file error!");
                // Returning null here drops the directory prefix as well.
                return null;
            }
            NodeList items = root.getChildNodes();
            for (int i = 0; i < items.getLength(); i++) {
                Node item = items.item(i);
                // Whitespace, comments and elements without the name attribute are skipped. For
                // example, with name and value as the keys, <item name="A" value="1"/> appends
                // "A=1;".
                if (item.getNodeName() == null || item.getNodeName().equals("#text") || item.getNodeName().equals("#comment") || item.getAttributes().getNamedItem(mNamekey) == null) {
                    continue;
                }
                if (mProperties != null) {
                    mProperties.add(item.getAttributes().getNamedItem(mNamekey).getNodeValue());
                }
                generalConfigsStr += item.getAttributes().getNamedItem(mNamekey).getNodeValue() + "=" + item.getAttributes().getNamedItem(mValueKey).getNodeValue() + ";";
            }
            // Product entries go after the base ones, so a name present in both files appears
            // twice in the returned string and in mProperties.
            String productGeneralConfigStr = loadProductConfig(configName, mNamekey, mValueKey, mProperties);
            if (productGeneralConfigStr != null) {
                generalConfigsStr += productGeneralConfigStr;
            }
        } else {
            SkyLogger.e("lw", cofnigDocPath + " not exsit!");
        }
        return generalConfigsStr;
    }

    public static String loadProductConfig(String configName, String mNamekey, String mValueKey, List<String> mProperties) {
        String productConfigPath = SKY_DIR + File.separator + "config" + File.separator + "product" + File.separator + configName;
        // Starts as null rather than empty, so a caller can tell that no product entries were
        // found.
        String generalConfigsStr = null;
        try {
            System.out.println("product cofnigDocPath=" + productConfigPath);

            File generalConfig = new File(productConfigPath);
            if (generalConfig.exists()) {
                Document doc = SkyXmlHelper.createDocFromFile(productConfigPath);

                Node root = doc.getFirstChild();
                while (root != null && (root.getNodeName().equals("#text") || root.getNodeName().equals("#comment"))) {
                    root = root.getNextSibling();
                }
                if (root == null) {
                    SkyLogger.e("lw", "Read " + productConfigPath + " file error!");
                    return null;
                }
                NodeList items = root.getChildNodes();

                for (int i = 0; i < items.getLength(); i++) {
                    Node item = items.item(i);
                    if (item.getNodeName() == null || item.getNodeName().equals("#text") || item.getNodeName().equals("#comment") || item.getAttributes().getNamedItem(mNamekey) == null) {
                        continue;
                    }
                    if (mProperties != null) {
                        mProperties.add(item.getAttributes().getNamedItem(mNamekey).getNodeValue());
                    }
                    String temp = item.getAttributes().getNamedItem(mNamekey).getNodeValue() + "=" + item.getAttributes().getNamedItem(mValueKey).getNodeValue() + ";";
                    if (generalConfigsStr == null)
                        generalConfigsStr = temp;
                    else
                        generalConfigsStr += temp;
                }
            } else {
                SkyLogger.e("lw", productConfigPath + " not exsit!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return generalConfigsStr;
    }

}
