// A small working replacement of the app's server (the real one can't be had here): its record files.
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * The server's records, kept in plain files: one file per record kind, dataDir/&lt;kind&gt;.xml, whose
 * root element (any name) holds one element per record with the record's fields as attributes.
 * Fields whose name starts with "_" are the server's own and are never sent to the app. A missing
 * file is an empty kind. Files are read on every call, so a test may change them at any time.
 */
final class Records {

    /** One record: its element name and its fields in file order. */
    static final class Row extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;

        final String tag;

        Row(String tag) {
            this.tag = tag;
        }

        /** The field's value, "" when missing. */
        String f(String name) {
            String value = get(name);
            return value == null ? "" : value;
        }
    }

    /** Picks the records a removal or replacement applies to. */
    interface Match {
        boolean is(Row record);
    }

    private final File dir;

    Records(File dir) {
        this.dir = dir;
    }

    File dir() {
        return dir;
    }

    synchronized List<Row> all(String kind) {
        List<Row> list = new ArrayList<Row>();
        File file = new File(dir, kind + ".xml");
        if (!file.isFile())
            return list;
        try (FileInputStream in = new FileInputStream(file)) {
            XMLStreamReader reader = XMLInputFactory.newDefaultFactory().createXMLStreamReader(in);
            int depth = 0;
            while (reader.hasNext()) {
                int event = reader.next();
                if (event == XMLStreamConstants.START_ELEMENT && ++depth == 2) {
                    Row row = new Row(reader.getLocalName());
                    for (int i = 0; i < reader.getAttributeCount(); i++)
                        row.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
                    list.add(row);
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    depth--;
                }
            }
            reader.close();
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable record file " + file + ": " + e.getMessage(), e);
        }
        return list;
    }

    /** Adds the record at the end of its kind's file. */
    synchronized void add(String kind, Row record) {
        List<Row> list = all(kind);
        list.add(record);
        write(kind, list);
    }

    /** Removes the records that match, then adds this one: an insert or an update. */
    synchronized void put(String kind, Row record, Match match) {
        List<Row> list = all(kind);
        list.removeIf(match::is);
        list.add(record);
        write(kind, list);
    }

    /** Removes the records that match and returns how many went. */
    synchronized int remove(String kind, Match match) {
        List<Row> list = all(kind);
        int size = list.size();
        list.removeIf(match::is);
        write(kind, list);
        return size - list.size();
    }

    private void write(String kind, List<Row> list) {
        dir.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, kind + ".xml")), StandardCharsets.UTF_8)) {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Records>\n");
            for (Row record : list) {
                out.write("  <" + record.tag);
                for (String name : record.keySet())
                    out.write(" " + name + "=\"" + escape(record.f(name)) + "\"");
                out.write("/>\n");
            }
            out.write("</Records>\n");
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write record file " + kind + ": " + e.getMessage(), e);
        }
    }

    /** Escapes text for an XML attribute or element (line breaks kept in attributes). */
    static String escape(String value) {
        StringBuilder text = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
            case '&': text.append("&amp;"); break;
            case '<': text.append("&lt;"); break;
            case '>': text.append("&gt;"); break;
            case '"': text.append("&quot;"); break;
            case '\'': text.append("&apos;"); break;
            case '\n': text.append("&#10;"); break;
            case '\r': text.append("&#13;"); break;
            case '\t': text.append("&#9;"); break;
            default: text.append(c);
            }
        }
        return text.toString();
    }
}
