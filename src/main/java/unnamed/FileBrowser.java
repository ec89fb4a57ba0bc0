/*
 * Lets the user browse the device file system through the FileConnection API, with one current
 * path and one list view held in static state. update and paint both build the listing on first
 * use when the view is null, so reset makes the next call reload from the virtual root "/". Fire
 * on an entry goes through changeDirectory, which moves the path, reloads the listing and
 * reselects the folder just left. Back at the root opens a message box; back anywhere else hands
 * the current folder to the screenshot state.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;

public final class FileBrowser {
    private static String currentPath;
    private static FileListView listView;
    private static NodeCollector fileModel = new NodeCollector();

    /**
     * Dropping the view makes the next update or paint rebuild the listing for "/".
     */
    public static void reset() {
        currentPath = "/";
        listView = null;
    }

    private static void loadDirectory() throws IOException {
        String pathSuffix = currentPath;
        LayoutConstants header = new LayoutConstants(pathSuffix.toLowerCase());
        // shorten the header from the left until it fits on the screen
        while (header.width > Device.width - 24) {
            // Each pass drops four characters and prepends three dots, so the text shrinks by one
            // per pass; e.g. "/e:/photos/" becomes ".../photos/", then ".../otos/" if still too
            // wide.
            pathSuffix = new StringBuffer().append("...").append(pathSuffix.substring(4)).toString();
            header = new LayoutConstants(pathSuffix.toLowerCase());
        }
        Enumeration enumFiles = null;
        Enumeration enumDirs = null;
        FileConnection fc = null;
        fileModel.clear();
        // Two enumerations are taken because each one is walked once, by the directory pass and by
        // the file pass.
        if ("/".equals(currentPath)) {
            enumDirs = FileSystemRegistry.listRoots();
            enumFiles = FileSystemRegistry.listRoots();
        } else {
            fc = (FileConnection) Connector.open(new StringBuffer().append("file://localhost/").append(currentPath).toString());
            try {
                enumDirs = fc.list();
                enumFiles = fc.list();
            } catch (IOException exception) {
                // The connection is closed before the failure is rethrown, so a failed list leaves
                // nothing open.
                fc.close();
                throw exception;
            }
            // The model was just cleared, so ".." lands at index 0, the entry changeDirectory
            // treats as going up.
            fileModel.insertAt(fileModel.size(), "..");
        }
        // directories (names ending in '/') first, then files
        while (enumDirs.hasMoreElements()) {
            String name = (String) enumDirs.nextElement();
            // A trailing '/' marks a directory name in list results, so folders are listed first
            // and plain files after them.
            if (name.charAt(name.length() - 1) == '/') {
                fileModel.insertAt(fileModel.size(), name);
            }
        }
        while (enumFiles.hasMoreElements()) {
            String name = (String) enumFiles.nextElement();
            if (name.charAt(name.length() - 1) != '/') {
                fileModel.insertAt(fileModel.size(), name);
            }
        }
        if (fc != null) {
            fc.close();
        }
        LayoutConstants[] entries = new LayoutConstants[fileModel.size()];
        for (int i = 0; i < fileModel.size(); ++i) {
            entries[i] = new LayoutConstants(((String) fileModel.elementAt(i)).toLowerCase());
        }
        listView = new FileListView(header, entries);
        // The list starts half a padding down and leaves two line heights of the screen outside
        // it.
        listView.setOffset((short) 0, (short) (LayoutConstants.padding >> 1));
        listView.setSize(Device.width, (short) (Device.height - (LayoutConstants.lineHeight << 1)));
    }

    /**
     * string is the chosen entry. At the root any entry except ".." becomes the whole path. For
     * "..", lastIndexOf starts at length-2 to skip the trailing slash: "e:/photos/" gives 2, so
     * the path becomes "e:/", while "e:/" gives -1 and returns to "/". A name without '/' is a
     * file, so the path stays and nothing reloads.
     */
    private static void changeDirectory(String string) throws IOException {
        String removedDir = currentPath;
        boolean dirChanged = true;
        if (currentPath.equals("/")) {
            if (string.equals("..")) {
                return;
            }
            currentPath = string;
        } else if (string.equals("..")) {
            int last = currentPath.lastIndexOf('/', currentPath.length() - 2);
            if (last != -1) {
                currentPath = currentPath.substring(0, last + 1);
            } else {
                currentPath = "/";
            }
        } else {
            int slash = string.indexOf('/');
            if (slash != -1) {
                currentPath = new StringBuffer().append(currentPath).append(string).toString();
            } else {
                dirChanged = false;
            }
        }
        if (dirChanged) {
            FileBrowser.loadDirectory();
        }
        // Reselects the folder just left. Going from "e:/photos/" up to "e:/", the new path is
        // found at index 0, so name is "photos/". Going from "e:/" to "/", index 2 plus length 1
        // is not below 3, so name is the whole "e:/", which matches the root entry. When
        // descending, the old path does not contain the new one, so name stays empty.
        String name = "";
        int index = removedDir.indexOf(currentPath);
        if (index != -1) {
            name = index + currentPath.length() < removedDir.length() ? removedDir.substring(index + currentPath.length(), removedDir.length()) : removedDir;
        }
        if (name.length() > 0) {
            int k;
            int selected = -1;
            for (k = 0; k < fileModel.size(); ++k) {
                if (!name.equals(fileModel.elementAt(k))) continue;
                selected = k;
                break;
            }
            if (selected != -1) {
                listView.setSelected(selected);
            }
        }
    }

    /**
     * Runs once per frame: builds the view if needed, then handles one key action.
     */
    public static void update() throws IOException {
        if (listView == null) {
            FileBrowser.loadDirectory();
        }
        listView.refresh();
        if (Input.firePressed && !Input.leftSoftPressed) {
            Input.firePressed = false;
            // The list entries were built in fileModel order, so the list index addresses the
            // model directly.
            short index = listView.selectedIndex;
            FileBrowser.changeDirectory((String) fileModel.elementAt(index));
        } else if (Input.backPressed) {
            Input.backPressed = false;
            // Fire is cleared too, so a fire pressed together with back is not handled on the next
            // update.
            Input.firePressed = false;
            if ("/".equals(FileBrowser.currentPath)) {
                BioSimController.showMessageBox(SoftKeys.text(420), BioSimController.ACTION_RETURN, (byte) -1, 8, -1, BioSimController.STATE_MAIN_MENU, true, true);
                BioSimController.setState(BioSimController.STATE_MESSAGE);
            } else {
                BioSimController.screenshot = null;
                BioSimController.screenshotFolder = currentPath;
                BioSimController.screenshotOut = null;
                BioSimController.setState(BioSimController.STATE_SCREENSHOT);
            }
            SoftKeys.needsRepaint = true;
        } else if (Input.leftSoftPressed) {
            Input.consume();
            BioSimController.setState(BioSimController.STATE_MAIN_MENU);
            SoftKeys.needsRepaint = true;
        }
        if (listView.hasChanged()) {
            SoftKeys.needsRepaint = true;
        }
    }

    /**
     * Like update, builds the view on demand if paint comes first.
     */
    public static void paint(Graphics g) throws IOException {
        if (listView == null) {
            FileBrowser.loadDirectory();
        }
        listView.paint(g, true, true);
        SoftKeys.needsRepaint = false;
    }
}
