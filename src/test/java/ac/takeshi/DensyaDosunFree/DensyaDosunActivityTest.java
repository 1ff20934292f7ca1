/*
 * Checks that the game screen shows the train and level images picked by its intent extras.
 * assertShows builds the intent, takes the activity through its setup lifecycle under Robolectric,
 * and compares the resource id behind each ImageView's drawable.
 */
package ac.takeshi.DensyaDosunFree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DensyaDosunActivityTest {

	@Test
	public void showsTheChosenTrainAndLevel() {
		// The two cases cover the first and last train index, and each value of gamelevel.
		assertShows(0, true, R.drawable.densya, R.drawable.menu_easy_black);
		assertShows(3, false, R.drawable.liner_l, R.drawable.menu_hard_black);
	}

	private static void assertShows(int train, boolean gameLevel, int trainImage, int levelImage) {
		// The intent as the menu's start button builds it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DensyaDosunActivity.class);
		intent.putExtra("train", train);
		intent.putExtra("gamelevel", gameLevel);
		DensyaDosunActivity activity = Robolectric.buildActivity(DensyaDosunActivity.class, intent).setup().get();
		ImageView shownTrain = activity.findViewById(R.id.train);
		ImageView shownLevel = activity.findViewById(R.id.level);
		// getCreatedFromResId gives the resource the drawable came from, so the check compares ids
		// rather than pixels.
		assertEquals(trainImage, shadowOf(shownTrain.getDrawable()).getCreatedFromResId());
		assertEquals(levelImage, shadowOf(shownLevel.getDrawable()).getCreatedFromResId());
	}
}
