/*
 * Runs MainActivity under Robolectric and checks which fragment fills content_frame after each
 * button click. It also checks the string lists the screens show and what the install writes to
 * simulated external storage. Clicks advance the main looper's clock so delayed work runs before
 * any check. The install test polls: it sleeps and idles the looper until the background result is
 * posted. The failure test instead calls InstallTask's two phases directly on the test thread.
 */
package com.belvarel.mashkov.akkumunasurvivalminecraftmap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts MainActivity in Robolectric; testStart is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt before every test, so no test sees another's fragment or view state.
     */
    private MainActivity activity;

    @Before
    public void start() {
        // setup() moves the activity through create, start and resume, so its views and first
        // fragment exist once this returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling the looper for one second runs any posted or delayed fragment swap, so the returned
     * fragment is the one now in content_frame.
     */
    private Fragment click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Casts each adapter item to String, so it expects an adapter backed by strings.
     */
    private String[] listItems() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listview_any_app_faq)).getAdapter();
        String[] items = new String[adapter.getCount()];
        for (int i = 0; i < items.length; i++)
            items[i] = (String) adapter.getItem(i);
        return items;
    }

    @Test
    public void testStart() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof MainFragments.HomeFragment);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void buttonsSwapScreensAfterAnimation() {
        // The last click returns to the home screen, which shows the sequence can come back to
        // where it started.
        assertTrue(click(R.id.mimashkovin) instanceof MainFragments.IntroFragment);
        assertTrue(click(R.id.mimashkovdesc) instanceof MainFragments.DescriptionFragment);
        assertTrue(click(R.id.mimashkovins) instanceof MainFragments.InstallFragment);
        assertTrue(click(R.id.mimashkovscr) instanceof MainFragments.ScreenshotFragment);
        assertTrue(click(R.id.mimashkovgh) instanceof MainFragments.HomeFragment);
    }

    @Test
    public void descriptionListsFaqItems() {
        click(R.id.mimashkovdesc);
        // The list must match the resource array item for item and in the same order.
        assertArrayEquals(activity.getResources().getStringArray(R.array.mimashkovf), listItems());
    }

    @Test
    public void installStepsShowPackFolder() {
        click(R.id.mimashkovins);
        // The pack folder is named after app_name, for example /Download/Minecraft packs/ followed
        // by that name.
        String folder = "/Download/Minecraft packs/" + activity.getString(R.string.app_name);
        String steps = String.join("\n", listItems());
        assertTrue(steps, steps.contains("into " + folder + "."));
        // The placeholder must be replaced with the folder name rather than shown literally.
        assertFalse(steps.contains("{mimashkovap_n}"));
    }

    @Test
    public void installUnpacksBundledMap() throws Exception {
        TextView pathText = (TextView) activity.findViewById(R.id.mimashkovp_r_p);
        click(R.id.mimashkovinst);
        // Allows up to 600 × 200 ms = 120 seconds for the background unpack; idling the looper
        // lets its posted result update the views.
        for (int i = 0; i < 600 && pathText.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(200);
            shadowOf(getMainLooper()).idle();
        }
        String folder = "/Download/Minecraft packs/" + activity.getString(R.string.app_name);
        File root = Environment.getExternalStorageDirectory();
        assertEquals("Survival Map\n", new String(Files.readAllBytes(
                new File(root, folder + "/levelname.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(root, folder + "/db/CURRENT").isFile());
        // Files must land directly in the pack folder with no "map" subfolder, and no map.zip may
        // remain in the packs folder.
        assertFalse(new File(root, folder + "/map").exists());
        assertFalse(new File(root, "/Download/Minecraft packs/map.zip").exists());
        assertEquals(folder, pathText.getText().toString());
        assertEquals(activity.getString(R.string.mimashkovinscom),
                ((TextView) activity.findViewById(R.id.mimashkovp_t)).getText().toString());
        // The progress bar must be hidden once the install finishes.
        assertEquals(View.GONE, activity.findViewById(R.id.mimashkovbar).getVisibility());
    }

    @Test
    public void installReportsFailureWhenPackFolderCannotBeWritten() throws Exception {
        // a plain file where the pack folder goes: neither the copy nor the unpack can be written
        File packs = new File(Environment.getExternalStorageDirectory(), "/Download/Minecraft packs");
        packs.getParentFile().mkdirs();
        // createNewFile returns true only when it made the file, which proves the blocking file
        // exists before the task runs.
        assertTrue(packs.createNewFile());
        // InstallTask is an inner class, so it needs this activity instance to be created.
        MainActivity.InstallTask task = activity.new InstallTask();
        // Runs both phases synchronously, so no polling is needed here.
        task.onPostExecute(task.doInBackground(0));
        assertEquals(activity.getString(R.string.mimashkovinsfail),
                ((TextView) activity.findViewById(R.id.mimashkovp_t)).getText().toString());
        // On failure the path text is not shown.
        assertEquals(View.GONE, activity.findViewById(R.id.mimashkovp_r_p).getVisibility());
    }
}
