/*
 * Robolectric tests, each building its objects directly and checking them through public fields or
 * shadows. The cases cover network constraint controllers against shadowed connectivity, a
 * dependency graph's depth-first sort and cycle check, a pool of byte blocks, a keyed Parcel
 * serializer, emoji helpers wrapping key listeners and input filters, an ad URL task, and a
 * settings handler. Shared static state is either reset first (the graph instance) or cleared
 * first (the settings field) before it is checked.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Parcel;
import android.text.InputFilter;
import android.text.SpannedString;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.emoji2.widget.EmojiEditTextHelper;
import androidx.emoji2.widget.EmojiInputFilter;
import androidx.emoji2.widget.EmojiKeyListener;
import androidx.emoji2.widget.EmojiTextViewHelper;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.impl.model.WorkSpec;

import com.google.android.gms.ads.internal.zzr;
import com.google.android.gms.ads.internal.zzs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CompletableFuture;

import adsinternal.OverlayInfo;
import alloc.Block;
import app.ads.AdUrlTask;
import app.ads.AppSettingsHandler;
import app.graph.DependencyGraph;
import app.pool.ObjectPool;
import androidx.collection.SimpleArrayMap;
import parcel.ParcelSerializer;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import work.constraints.NetworkConnectedCtrlr;
import work.constraints.NetworkUnmeteredCtrlr;

/**
 * The library copies among the project's files, each through its own job.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCopiesTest {

    @Test
    public void networkControllersDecideWhetherWorkMayRun() {
        Context context = RuntimeEnvironment.getApplication();
        // Resets the static DependencyGraph instance, so nothing an earlier test left there is
        // present when the controllers are built.
        DependencyGraph.instance = null;
        // Using Runnable::run as the executor runs tasks on the calling thread, so the test never
        // waits for background work.
        TaskExecutor executor = new WorkManagerTaskExecutor(Runnable::run);
        WorkSpec spec = new WorkSpec("id", "Worker");
        spec.constraints = new Constraints();
        spec.constraints.setRequiredNetworkType(NetworkType.CONNECTED);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // The active network is given the validated capability before either controller reads it.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        // isSatisfiedBy is true while the tracked network keeps the work from running.
        NetworkConnectedCtrlr connected = new NetworkConnectedCtrlr(context, executor);
        assertTrue(connected.meetsConstraint(spec));
        // This is false, so with the network connected, CONNECTED work is not held back.
        assertFalse(connected.isSatisfiedBy(connected.tracker.getState()));
        NetworkUnmeteredCtrlr unmetered = new NetworkUnmeteredCtrlr(context, executor);
        // The copy asks for UNMETERED, the only network type this controller picks.
        assertTrue(unmetered.meetsConstraint(copyWith(spec, NetworkType.UNMETERED)));
        assertTrue("the default network is metered", unmetered.isSatisfiedBy(unmetered.tracker.getState()));
        // With no active network info, the connected controller reports the work as held back.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertTrue(connected.isSatisfiedBy(connected.tracker.getState()));
        // meetsConstraint picks only specs that ask for the controller's network type, so
        // NOT_REQUIRED gives false.
        assertFalse("work without a network constraint", connected.meetsConstraint(copyWith(spec, NetworkType.NOT_REQUIRED)));
    }

    private static WorkSpec copyWith(WorkSpec spec, NetworkType type) {
        // The copy gets its own Constraints, so the original spec's network type stays CONNECTED
        // for the other checks.
        WorkSpec copy = new WorkSpec(spec);
        copy.constraints = new Constraints();
        copy.constraints.setRequiredNetworkType(type);
        return copy;
    }

    @Test
    public void dependencyGraphSortsItsNodesAndRefusesCycles() {
        DependencyGraph graph = new DependencyGraph(3);
        // The unchecked cast exposes the graph's edge map, so the test can add edges directly.
        SimpleArrayMap<Object, ArrayList<Object>> edges = (SimpleArrayMap<Object, ArrayList<Object>>) graph.edges;
        graph.addNode("C");
        // With A needing B and C, and B needing C, a depth-first visit from A has to emit C, then
        // B, then A.
        edges.put("A", new ArrayList<>(Arrays.asList("B", "C")));
        edges.put("B", new ArrayList<>(Collections.singletonList("C")));
        ArrayList sorted = graph.takeList();
        graph.visit("A", sorted, new HashSet());
        // Dependencies come before their dependents, and C is listed once even though both A and B
        // lead to it.
        assertEquals(Arrays.asList("C", "B", "A"), sorted);
        graph.giveList(sorted);
        // A list given back comes out of takeList empty, so a reused list never carries old nodes
        // into a new sort.
        assertTrue(graph.takeList().isEmpty());
        // The edge C to A closes the loop A, B, C, A, and visit throws instead of recursing
        // forever.
        edges.put("C", new ArrayList<>(Collections.singletonList("A")));
        assertThrows(RuntimeException.class, () -> graph.visit("A", new ArrayList(), new HashSet()));
    }

    @Test
    public void poolTakesBackWholeBlocksOnly() {
        ObjectPool pool = new ObjectPool(2);
        // A 65536-byte block is accepted; the 10-byte block below is refused with an exception.
        Block block = new Block(new byte[65536]);
        pool.recycleBlock(block);
        assertEquals(1, pool.size);
        // The pool stores the same block object in slot 0.
        assertSame(block, ((Block[]) pool.pool)[0]);
        assertThrows(IllegalArgumentException.class, () -> pool.recycleBlock(new Block(new byte[10])));
    }

    @Test
    public void parcelSerializerReadsBackValuesByKey() {
        Parcel parcel = Parcel.obtain();
        ParcelSerializer writer = new ParcelSerializer(parcel);
        // Writes two keyed blocks: key 1 holds an int, and key 2 holds a string, a null byte array
        // and a boolean.
        writer.beginBlock(1);
        writer.writeInt(7);
        writer.beginBlock(2);
        writer.writeString("лампа");
        writer.writeByteArray(null);
        writer.writeBoolean(true);
        writer.endBlock();
        // Rewinds the parcel so the reader starts at the first block.
        parcel.setDataPosition(0);
        ParcelSerializer reader = new ParcelSerializer(parcel);
        // findField(2) places the reader at block 2's values, stepping over block 1.
        assertTrue(reader.findField(2));
        assertEquals("лампа", reader.readString());
        // A null array that was written comes back as null, not as an empty array.
        assertNull(reader.readByteArray());
        assertTrue(reader.readBoolean());
        // A key that was never written gives false rather than an error.
        assertFalse(reader.findField(3));
        // The parcel goes back to the Parcel pool and is not used afterwards.
        parcel.recycle();
    }

    @Test
    public void emojiHelpersWrapFiltersAndKeyListenerOnce() {
        Context context = RuntimeEnvironment.getApplication();
        EmojiEditTextHelper.EmojiHelperBase edit = new EmojiEditTextHelper(new EditText(context), false).helper;
        KeyListener wrapped = edit.wrapKeyListener(TextKeyListener.getInstance());
        assertTrue(wrapped instanceof EmojiKeyListener);
        // Wrapping a listener that is already wrapped returns it unchanged, so repeated setup
        // never stacks wrappers.
        assertSame(wrapped, edit.wrapKeyListener(wrapped));

        EmojiTextViewHelper.TextViewHelperBase view = new EmojiTextViewHelper(new EditText(context), true).helper;
        InputFilter length = new InputFilter.LengthFilter(5);
        InputFilter[] filters = view.applyFilters(new InputFilter[]{length});
        // The emoji filter is added next to the length filter, giving two filters.
        assertEquals(2, filters.length);
        // When the emoji filter is already present, the same array comes back, so applying twice
        // adds nothing.
        assertSame(filters, view.applyFilters(filters));
        view.updateEnabled(false);
        // Once disabled, applyFilters strips the emoji filter and leaves only the length filter.
        assertArrayEquals(new InputFilter[]{length}, view.applyFilters(filters));

        // Once EmojiCompat has loaded (here an empty emoji set), the filter hands text to it.
        EmojiCompat.init(new EmojiCompat.Config(loader -> loader.onLoaded(MetadataRepo.create(Typeface.DEFAULT))) {
        });
        // The empty body above subclasses the abstract Config. Idling the main looper lets the
        // load callback posted there run before the load state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EmojiCompat.LOAD_STATE_SUCCEEDED, EmojiCompat.get().getLoadState());
        // Text with no emoji passes through unchanged when the filter covers all five letters.
        assertEquals("лампа", new EmojiInputFilter(new EditText(context))
                .filter("лампа", 0, 5, new SpannedString(""), 0, 0).toString());
    }

    @Test
    public void adTaskBuildsAndLoadsTheAdUrl() {
        Context context = RuntimeEnvironment.getApplication();
        WebView webView = new WebView(context);
        OverlayInfo overlay = new OverlayInfo();
        // The request carries the query, "pub-1" and one extra pair, hl=ru, and "ads" is the base
        // of the URL.
        zzr owner = new zzr(context, webView, CompletableFuture.completedFuture(overlay),
                new zzr.Request("свет", "pub-1", Collections.singletonMap("hl", "ru")), "ads");
        AdUrlTask task = new AdUrlTask(owner);
        // doInBackground is called directly on the test thread, so no task scheduling is involved.
        String url = task.doInBackground(null);
        assertSame(overlay, owner.n);
        // The expected URL is the base, then after # the percent-encoded query, pubId, the extra
        // pair in order, and finally ms=0.
        assertEquals("ads#query=%D1%81%D0%B2%D0%B5%D1%82&pubId=pub-1&hl=ru&ms=0", url);
        task.onPostExecute(url);
        // The shadow records what onPostExecute handed to the web view as its last loaded URL.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void settingsHandlerAppliesOnlySuccessfulFetches() throws Exception {
        zzs.Settings settings = zzs.zzg().f();
        // The settings field is cleared first, so the checks below see only this test's effect.
        settings.appSettingsJson = null;
        // A reply without isSuccessful still returns a done future, but the settings are left
        // untouched.
        assertTrue(AppSettingsHandler.instance.zza(new JSONObject("{\"appSettingsJson\":\"{}\"}")).isDone());
        assertNull(settings.appSettingsJson);
        AppSettingsHandler.instance.zza(new JSONObject("{\"isSuccessful\":true,\"appSettingsJson\":\"{\\\"a\\\":1}\"}"));
        // With isSuccessful true, the nested JSON string is stored as its unescaped text.
        assertEquals("{\"a\":1}", settings.appSettingsJson);
    }
}
