package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.fragments.HomeFragment;


import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reaches Home the way a first run does and opens its tools by their tiles.
 */
public abstract class ContentTabsSupport extends AppTestSupport {

    /** The splash's first run (the agency and app images from the service), then Home as the intro's Skip opens it. */
    protected HomeActivity home() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        start(launcher);
        Intent intro = awaitStarted(20);
        assertEquals(InroductionActivity.class.getName(), intro.getComponent().getClassName());
        HomeActivity home = start(new Intent(app, HomeActivity.class));
        View pager = home.findViewById(R.id.jazzy_pager);
        runUntil(() -> viewWithText(pager, "Home") != null, 15);
        run(1);
        while (nextStarted() != null) {
            // the help and other screens Home opened on the way
        }
        return home;
    }

    /** Taps the tile of the tool with this name, paging the tool bar right until it shows. */
    protected void tap(HomeActivity home, String name) throws Exception {
        View pager = home.findViewById(R.id.jazzy_pager);
        for (int page = 0; page < 8; page++) {
            View label = viewWithText(pager, name);
            if (label != null) {
                ViewGroup cell = (ViewGroup) label.getParent();
                while (cell.findViewById(R.id.tv_hlistitem) != label)
                    cell = (ViewGroup) cell.getParent();
                clickable(cell).performClick();
                run(2);
                return;
            }
            home.findViewById(R.id.button_right_arrow).performClick();
            run(1);
        }
        throw new AssertionError("No tile " + name);
    }

    /** The tile's icon, which takes the tap. */
    private static View clickable(ViewGroup cell) {
        for (int i = 0; i < cell.getChildCount(); i++) {
            View child = cell.getChildAt(i);
            if (child.hasOnClickListeners()) return child;
            if (child instanceof ViewGroup) {
                View found = clickable((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The fragment Home shows in its details pane. */
    protected static Fragment pane(HomeActivity home) {
        HomeFragment homeFragment = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("mContent");
        Fragment tab = homeFragment.getChildFragmentManager().findFragmentById(R.id.details_container);
        assertNotNull(tab);
        return tab;
    }

    /** The pane's list once the tool has filled it (from the service, through the database). */
    protected static ListView list(HomeActivity home) throws InterruptedException {
        ListView[] list = new ListView[1];
        runUntil(() -> (list[0] = pane(home).getView().findViewById(android.R.id.list)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0, 20);
        assertNotNull("no rows", list[0].getAdapter());
        return list[0];
    }

    /** The texts of each row an adapter makes, joined by " | ", in order. */
    protected static List<String> rows(ListAdapter adapter, ViewGroup parent) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(String.join(" | ", allTexts(adapter.getView(i, null, parent))));
        return rows;
    }

    private static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The texts of the dialog shown last, or an empty list. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the view with this text in the dialog shown last. */
    protected static void clickInDialog(String text) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View button = viewWithText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + dialogTexts(), button);
        button.performClick();
        run(1);
    }

    /** The fields of each record the service stored of this kind. */
    protected List<Map<String, String>> stored(String kind) throws Exception {
        List<Map<String, String>> list = new ArrayList<>();
        String xml = records(kind);
        if (xml.isEmpty()) return list;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;
            Map<String, String> fields = new LinkedHashMap<>();
            NamedNodeMap attributes = node.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++)
                fields.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            list.add(fields);
        }
        return list;
    }
}
