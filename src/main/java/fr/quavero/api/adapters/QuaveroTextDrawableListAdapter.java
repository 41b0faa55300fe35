/*
 * Turns parallel arrays of texts and images into a list of text-plus-drawable items and supplies
 * the row view that shows each one. The adapter registers itself as its own item adapter, so the
 * base list adapter calls back into it to build rows. Each setEntries overload ends in the
 * Drawable-array version, which pairs entries by index and hands the finished list to setItems.
 */
package fr.quavero.api.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import fr.quavero.api.views.TextDrawableItemView;
import fr.quavero.api.views.TextDrawableItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class QuaveroTextDrawableListAdapter extends QuaveroListAdapter<TextDrawableItemView.TextDrawableItem> implements QuaveroListItemAdapter<TextDrawableItemView.TextDrawableItem> {
  @RootContext
  Context mContext;

  /**
   * The instance registers itself here, so onCreateListItemView on this class is the one used for
   * every row.
   */
  public QuaveroTextDrawableListAdapter() {
    super();
    setListItemAdapter(this);
  }

  public QuaveroTextDrawableListAdapter setEntries(String[] textEntries, TypedArray imgEntries) {
    return setEntries(textEntries, imgEntries, 0);
  }
  
  public QuaveroTextDrawableListAdapter setEntries(String[] textEntries, TypedArray imgEntries, int drawablePosition) {
    return setEntries(textEntries, getDrawables(imgEntries), drawablePosition);
  }
  
  public QuaveroTextDrawableListAdapter setEntries(String[] textEntries, Drawable[] imgEntries) {
    return setEntries(textEntries, imgEntries, 0);
  }
  
  /**
   * Builds one item per index up to the longer array, padding gaps with "" or null; e.g. 3 texts
   * and 2 drawables give 3 items, the third with a null drawable.
   */
  public QuaveroTextDrawableListAdapter setEntries(String[] textEntries, Drawable[] imgEntries, int drawablePosition) {
    List<TextDrawableItemView.TextDrawableItem> items = new ArrayList<TextDrawableItemView.TextDrawableItem>();
    for (int i = 0; i < Math.max(textEntries.length, imgEntries.length); ++i) {
      items.add(new TextDrawableItemView.TextDrawableItem((i < textEntries.length) ? textEntries[i] : "", (i < imgEntries.length) ? imgEntries[i] : null, drawablePosition));
    }
    setItems(items);
    return this;
  }

  @Override
  public TextDrawableItemView onCreateListItemView(int viewType) {
    // Relies on mContext having been injected before any row is created.
    return TextDrawableItemView_.build(mContext);
  }

  /**
   * A drawable that cannot be resolved becomes null, so the array length always equals
   * imgEntries.length().
   */
  private static Drawable[] getDrawables(TypedArray imgEntries) {
    Drawable[] imgDrawables = new Drawable[imgEntries.length()];
    for (int i = 0; i < imgEntries.length(); ++i) {
      try {
        imgDrawables[i] = imgEntries.getDrawable(i);
      } catch (Resources.NotFoundException notFoundException) {
        imgDrawables[i] = null;
      }
    }
    return imgDrawables;
  }
}
