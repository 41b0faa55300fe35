/*
 * Measures and lays out the custom views in a Robolectric QuaveroFragmentActivity_ to check their
 * sizes and decorations. It covers height derived from width, the theme divider between rows, how
 * a grid's dividers are replaced and hidden, item views built with their child views bound, and
 * the centre pixel of a circular bitmap.
 */
package fr.quavero.api.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.View.MeasureSpec;

import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.recycler.QuaveroRecyclerAdapter;
import fr.quavero.api.utils.DimensionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Custom views: aspect-ratio layouts, the list with the theme's dividers, the item views, the circular bitmap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class QuaveroViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(QuaveroFragmentActivity_.class);
    }

    @Test
    public void layoutsTakeTheirHeightFromTheirWidth() {
        QuaveroAspectRatioLayout wide = new QuaveroAspectRatioLayout(activity);
        // With width exactly 320 and ratio 16/9, the height is 320 / 1.777… = 180.
        wide.setAspectRatio(16 / 9f);
        wide.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(180, wide.getMeasuredHeight());

        QuaveroSquareLayout square = new QuaveroSquareLayout(activity, null, 0);
        // The height is 320 even though the spec allows at most 100, so the square takes its width
        // and ignores the height limit.
        square.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        assertEquals(320, square.getMeasuredHeight());
    }

    @Test
    public void recyclerViewPutsThemeDividerBetweenRows() {
        QuaveroRecyclerView list = new QuaveroRecyclerView(activity);
        // The adapter reports 3 items, so three rows are laid out.
        list.setAdapter(new QuaveroRecyclerAdapter().setViewAdapter(new QuaveroRecyclerAdapter.SimpleItemViewAdapter() {
            @Override
            public int getItemCount(int section) {
                return 3;
            }
        }));
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        // Measure and layout are needed before any child views or decorations exist.
        list.layout(0, 0, 480, 800);

        View first = list.getChildAt(0);
        View last = list.getChildAt(2);
        // The first row gets 1 dp of divider below it, and the last row gets none.
        assertEquals(DimensionUtils.getPixelsFromDps(activity, 1), list.getLayoutManager().getBottomDecorationHeight(first));
        assertEquals(0, list.getLayoutManager().getBottomDecorationHeight(last));
    }

    @Test
    public void gridDividersAreReplacedAndHiddenTogether() {
        QuaveroRecyclerView grid = new QuaveroRecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        grid.setDivider(Color.GRAY);
        grid.setDivider(Color.BLACK);
        // A two-column grid holds two decorations, and setting the divider again replaces them
        // instead of adding more.
        assertEquals(2, grid.getItemDecorationCount());
        grid.hideDivider();
        // Hiding the divider removes both decorations.
        assertEquals(0, grid.getItemDecorationCount());
    }

    @Test
    public void itemViewsAreBuiltWithTheirViewsBound() {
        // The generated build method inflates the view and binds its child views, which onBind
        // then fills in.
        ImageTextItemView<ImageTextItemView.ImageTextItem> image = ImageTextItemView_.build(activity);
        image.onBind(new ImageTextItemView.ImageTextItem().setText("Home"));
        assertEquals("Home", image.textView.getText().toString());
        // An item without an image hides its image view.
        assertEquals(View.GONE, image.imageView.getVisibility());

        ImageTextsItemView<ImageTextsItemView.ImageTextsItem> texts = ImageTextsItemView_.build(activity);
        texts.onBind(new ImageTextsItemView.ImageTextsItem().setText("Work").setSubtext("12 km"));
        assertEquals("12 km", texts.subtextView.getText().toString());

        SeparatorTextItemView separator = SeparatorTextItemView_.build(activity);
        separator.onBind("Today");
        assertEquals("Today", separator.textView.getText().toString());

        SectionHeaderView header = SectionHeaderView_.build(activity);
        header.onBind("Tomorrow");
        assertEquals("Tomorrow", header.textView.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circularBitmapShowsThePicture() {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // NATIVE graphics mode draws real pixels, and the centre pixel of the red picture stays
        // red.
        assertEquals(Color.RED, new CircularBitmap(activity, picture, false, false, false).getBitmap().getPixel(20, 20));
    }
}
