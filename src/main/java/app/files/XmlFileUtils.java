/*
 * Saves and loads XmlStorable objects as XML files in the app's internal files directory, and
 * checks whether a name exists in the files or cache directory. saveDataToXml serializes to
 * fileName under a class-wide lock, then optionally renames the result to fileNameSync, so the
 * finished file replaces the target in one rename step. loadDataFromXml and loadDataFromRaw parse
 * a document and pass its root element to XmlList.loadFromXml. loadDataFromXml reports failures as
 * a plain Exception wrapping the cause, while loadDataFromRaw lets them propagate unwrapped.
 */
package app.files;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.smarthome.XmlList;
import app.smarthome.XmlStorable;

import app.util.DomToFileWriter;
import app.util.StringUtils;

/**
 * Класс Работы с /files
 */
public class XmlFileUtils {

    /**
     * Возвращает существование переданного файла списка
     *
     * @return boolean  существоввание
     */
    public static boolean fileExists(Context context, boolean isCache, String fileName) {
        // Matches names by scanning the directory listing, ignoring case, so "Data.xml" matches
        // "data.xml". A blank name or an unlistable directory gives false.
        File rootDir = null;
        boolean result = false;
        if (isCache) rootDir = context.getCacheDir();
        else rootDir = context.getFilesDir();
        File pagesFolder = rootDir;
        File[] dataFiles = pagesFolder.listFiles();
        if (dataFiles != null && StringUtils.isNotBlank(fileName)) {
            for (File in : dataFiles) {
                if (in.getName().equalsIgnoreCase(fileName) && (in.exists())) {
                    result = true;
                    break;
                }
            }
        } else result = false;
        return result;
    }


    /**
     * Сохранение списка xml в файл
     *
     * @param fileName        файл, который будет непосредственно сохранен
     * @param fileNameSync    имя файла, в который переименовывается сохраненный файл
     * @param rootElementName корневой элемент списка
     * @throws Exception
     */
    public static void saveDataToXml(Context context, String fileName, String fileNameSync,
                                     XmlStorable objListe, String rootElementName) throws Exception {

        boolean result = false;

        // Locking on the class serializes every save in the process, so two writers cannot
        // interleave output into the same file. The rename step below runs outside the lock.
        synchronized (XmlFileUtils.class) {
            Log.i("saveDataToXml... ", fileName);

            if (StringUtils.isBlank(fileName)) {
                throw new Exception("Не указанно имя файла fileExists");
            }

            if (objListe == null) {
                throw new Exception("Не указан список list");
            }

            if (StringUtils.isBlank(rootElementName)) {
                throw new Exception("Не указан rootElementName");
            }

            FileOutputStream fos = null;
            DocumentBuilderFactory dbf = null;
            DocumentBuilder db = null;
            Document doc = null;
            DOMSource domSource = null;

            try {
                dbf = DocumentBuilderFactory.newInstance();
                db = dbf.newDocumentBuilder();
                doc = db.newDocument();

                Element root = doc.createElement(rootElementName);
                doc.appendChild(root);

                // сохраняем корневой элемент.
                objListe.writeXml(context, root, doc);
                domSource = new DOMSource(doc.getDocumentElement());

                // MODE_PRIVATE creates or truncates the file in the internal files directory, and
                // this only happens after the DOM has been fully built.
                fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

                if (doc.hasChildNodes()) {
                    DomToFileWriter domToFile = new DomToFileWriter();
                    domToFile.write(domSource, fos);
                    result = true;
                }
                Log.i("saveDataToXml ", "ОК");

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
                if (fos != null) fos.close();
            }
        }

        // result becomes true only after the writer has run, so this catches a document without
        // child nodes.
        if (!result) throw new Exception("Error save file");

        // With no distinct target name no rename is needed, so renamed starts as true and counts
        // as success.
        boolean renamed = StringUtils.isBlank(fileNameSync) || fileName.equals(fileNameSync);

        //Переименовать файл
        if (!StringUtils.isBlank(fileName) && !StringUtils.isBlank(fileNameSync) && !fileName.equals(fileNameSync)) {
            File filesDir = context.getFilesDir();
            File[] dataFiles = filesDir.listFiles();
            // getFileStreamPath resolves fileNameSync inside the same files directory as the saved
            // file, so the rename stays within one directory.
            File dataFileNew = context.getFileStreamPath(fileNameSync);
            File oldFile = null;

            for (File in : dataFiles) {
                // The match here is case-sensitive, unlike fileExists.
                if ((fileName.equals(in.getName()))) {
                    oldFile = in;
                    break;
                }
            }

            // If the saved file is not found in the listing, renamed stays false. A failed
            // renameTo also returns false, and either case leads to the exception below.
            if (oldFile != null && dataFileNew != null) {
                renamed = oldFile.renameTo(dataFileNew);
            }
        }

        // When this throws, the freshly written data is still on disk under fileName.
        if (!renamed) throw new Exception("Error copy file");
        else
            Log.d("saveDataToXml... ", "Copy file OK");
    }

    /**
     * Загружает список из файла.
     *
     * @param fileName        файл массива списка инициализируемого объекта для десериализации из xml
     * @param objListe        список инициализируемого объекта для десериализации из xml
     * @throws Exception
     */
    public static void loadDataFromXml(Context context, String fileName, XmlStorable objListe) throws Exception {

        Log.i("loadDataFromXml...", fileName);

        if (StringUtils.isBlank(fileName)) {
            throw new Exception("Не указанно имя файла fileExists");
        }

        if (objListe == null) {
            throw new Exception("Не указан список list");
        }

        Element rootElement;
        Element rootEntryElement;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        Document document;
        FileInputStream is = null;

        try {
            is = context.openFileInput(fileName);
            db = dbf.newDocumentBuilder();
            document = db.parse(is);

            rootElement = document.getDocumentElement();
            rootEntryElement = rootElement;

            // objListe must be an XmlList, otherwise the ClassCastException is wrapped and
            // rethrown. The root element is passed as the entry element, with null as the third
            // argument.
            XmlList o = (XmlList) objListe;
            o.loadFromXml(context, rootEntryElement, null);
            Log.i("loadDataFromXml ", "ОК");

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            if (is != null) is.close();
        }
    }

    /**
     * Загружает список из шаблона в res/raw.
     */
    public static void loadDataFromRaw(Context context, int rawId, XmlStorable objListe) throws Exception {
        // Exceptions from parsing or the cast propagate unwrapped, unlike loadDataFromXml.
        // objListe must be an XmlList.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(context.getResources().openRawResource(rawId));
        ((XmlList) objListe).loadFromXml(context, document.getDocumentElement(), null);
    }
}
