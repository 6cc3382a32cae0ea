/*
 * Reads and writes app data in the app-specific external files directory: XML serialization of
 * XmlStorable objects, PNG bitmaps and file-name listings. Saving builds a DOM document under the
 * given root element, lets the object fill it, and writes it through DomToFileWriter. Loading
 * parses a file and hands its root element to an XmlList. saveImageFromUri decodes an image from a
 * content Uri, scales it and stores it through saveBitmap. Checked failures in the XML methods are
 * rethrown wrapped in a plain Exception.
 */
package app.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import home.Home;

import app.smarthome.XmlList;
import app.smarthome.XmlStorable;

import app.util.DomToFileWriter;
import app.util.StringUtils;

public class ExternalStorageUtils {

    public static File saveDataToSd(Context context, String fileName, XmlStorable objListe, String rootElementName) throws Exception {

        Log.i("saveDataToXml SD... ", fileName);

        File myDir = null;
        // This check runs before argument validation, so an unmounted card returns null even when
        // the file name or object is also missing.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.d("fileUtilsLOG", "SD-карта не доступна: "
                    + Environment.getExternalStorageState());
            return null;
        }


        if (StringUtils.isBlank(fileName)) {
            throw new Exception("Не указанно имя файла fileExists");
        }

        if (objListe == null) {
            throw new Exception("Не указан список list");
        }

        if (StringUtils.isBlank(rootElementName)) {
            throw new Exception("Не указан rootElementName");
        }

        myDir = context.getExternalFilesDir(null);
        File dataFileNew = new File(myDir, fileName);
        FileOutputStream fos = null;
        DocumentBuilderFactory dbf = null;
        DocumentBuilder db = null;
        Document doc = null;
        DOMSource domSource = null;

        try {

            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            doc = db.newDocument();

            Element root = doc.createElement(rootElementName); // Create a root element.
            doc.appendChild(root);

            // Only Home objects can be saved here; any other XmlStorable raises
            // ClassCastException, which the general catch below wraps and rethrows.
            Home o = (Home) objListe;
            o.writeXml(context, root, doc); // write out the contents of the object into the root element.

            // The output file is opened only after writeXml has filled the DOM, so a failure while
            // building the document leaves any earlier file on disk untouched.
            fos = new FileOutputStream(dataFileNew);
            domSource = new DOMSource(doc.getDocumentElement());

            if (doc.hasChildNodes()) {
                DomToFileWriter domToFile = new DomToFileWriter();
                domToFile.write(domSource, fos);
            }
            Log.i("saveDataToXml SD ", "ОК");
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
            throw new Exception(pce);
        } catch (TransformerException tfe) {
            tfe.printStackTrace();
            throw new Exception(tfe);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            // The stream is flushed and closed whether or not writing succeeded.
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
        return dataFileNew;
    }


    /**
     * Takes a full path, unlike saveDataToSd, which resolves a bare name against the external
     * files directory; the mount state is not checked here.
     */
    public static void loadDataFromSd(Context context, String fullName, XmlStorable objListe) throws Exception {

        Log.i("loadDataFromXml SD...", fullName);

        if (StringUtils.isBlank(fullName)) {
            throw new Exception("Не указанно имя файла fileExists");
        }

        File dataFileNew = new File(fullName);

        Element rootElement;
        Element rootEntryElement;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        Document document;
        FileInputStream is = null;

        try {
            is = new FileInputStream(dataFileNew);
            db = dbf.newDocumentBuilder();
            document = db.parse(is);

            rootElement = document.getDocumentElement();
            rootEntryElement = rootElement;

            // Home objects are refused here, while saveDataToSd accepts only Home, so the two
            // methods serve different object kinds.
            if (!(objListe instanceof Home)) {
                XmlList o = (XmlList) objListe;
                o.loadFromXml(context, rootEntryElement, null);
                Log.i("loadDataFromXml SD ", "ОК");
            } else {

                // Thrown inside the try, so the catch below wraps it in a second Exception before
                // it reaches the caller.
                throw new Exception("Корневой Объект Home не поддерживается");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            if (is != null) is.close();
        }
    }

    /**
     * Save image to the SDCard
     */
    public static File saveBitmap(Context context, Bitmap myBitmap, String fileName, int rate) {

        // Returns null when storage is not mounted or when any write step throws. rate is passed
        // to compress as the quality value, which PNG output ignores because the format is
        // lossless.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
        } else {
            return null;
        }

        File myDir = null;
        myDir = context.getExternalFilesDir(null);
        File dataFileNew = new File(myDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(dataFileNew);
            myBitmap.compress(Bitmap.CompressFormat.PNG, rate, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dataFileNew;
    }


    /**
     * Load image from the SDCard
     */
    public static Bitmap loadBitmap(Context context, String fileName) {

        // Returns null for a null context or name, for a missing file, and for data BitmapFactory
        // cannot decode, because decodeStream returns null in that case.
        if (context == null || fileName == null) return null;
        File myDir = null;

        myDir = context.getExternalFilesDir(null);
        File dataFileNew = new File(myDir, fileName);
        FileInputStream is = null;
        Bitmap myBitmap = null;
        try {
            is = new FileInputStream(dataFileNew);
            myBitmap = BitmapFactory.decodeStream(is);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

            // Close failures are only logged, so an already decoded bitmap is still returned.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return myBitmap;
    }



    /**
     * Lists only direct entries, including subdirectory names, without recursing. Returns an empty
     * list when the external directory is unavailable or cannot be listed.
     */
    public static List<String> listSdFiles(Context context) {
        List<String> result = new ArrayList<>();
        File myDir = context.getExternalFilesDir(null);
        if (myDir != null) {
            File[] content = myDir.listFiles();
            if (content != null) {
                for (File f : content) {
                    result.add(f.getName());
                }
            }
        }
        return result;
    }

    /**
     * rotate is used as the target width in pixels, and the height keeps the aspect ratio. For
     * example, a 4000x3000 image with rotate 800 gives k = 0.75 and height round(600) = 600.
     * Returns false on a decode failure, any exception, or a null result from saveBitmap.
     */
    public static boolean saveImageFromUri(Context context, Uri cameraImageUri, int rotate, String fileName) {
        try (InputStream in = context.getContentResolver().openInputStream(cameraImageUri)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            if (image != null) {
                // отношение высоты к ширине
                float k = (float) image.getHeight() / image.getWidth();
                // A filter flag of false selects nearest-neighbour scaling. The width is always
                // rotate, whatever the source width.
                Bitmap b = Bitmap.createScaledBitmap(image, rotate, Math.round(rotate * k), false);
                return ExternalStorageUtils.saveBitmap(context, b, fileName, 85) != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
