/*
 * Binds an EpubBook to the views of the book-info dialog and keeps its rating in sync both ways.
 * setInfo stores the book, raises a dirty bit and asks for a rebind. executeBindings later takes
 * and clears the flags under the lock on this, reads title, creators, publisher, language,
 * subjects, series, description, rating and zip path from the book and its metadata, and pushes
 * them into the views. When the user sets a rating on the rating bar, the bar's inverse listener
 * writes it back into the metadata, so the dialog edits the book it shows.
 */
package de.brivivex.epubtool.databinding;

import android.databinding.ViewDataBinding;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.metadata.EpubBook;
import de.brivivex.epubtool.metadata.MetadataFormatter;

public class DialogBookInfoBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to binding slots for views that need only a reference and no bound value: the
     * close button, the scroll view and the publisher row.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageButton closeButton;
    public final TextView authorView;
    public final TextView descriptionView;
    public final TextView languageView;
    public final TextView publisherView;
    public final ImageView cover;
    public final ImageView coverBackground;
    public final TextView seriesView;
    public final RatingBar ratingBar;
    public final ScrollView scrollView;
    public final TextView subjectView;
    public final RelativeLayout publisherLayout;
    /**
     * The bound book. Null is allowed and clears every bound view on the next pass.
     */
    private EpubBook mInfo;
    private final LinearLayout container;
    private final TextView titleView;
    static {
        sViewsWithIds.put(R.id.close_book_info, 10);
        sViewsWithIds.put(R.id.scroll, 11);
        sViewsWithIds.put(R.id.txtPublisher, 12);
    }

    /**
     * Looks up the views once in mapBindings and clears the tags of every view that gets a bound
     * value. It then marks everything dirty through invalidateAll, so the first pass both sets the
     * values and attaches the rating listener.
     */
    public DialogBookInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 14 slots, indices 0 to 13; slots 10 to 12 are the id-only views listed above.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.closeButton = (ImageButton) bindings[10];
        this.cover = (ImageView) bindings[2];
        this.cover.setTag(null);
        this.coverBackground = (ImageView) bindings[1];
        this.coverBackground.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.titleView = (TextView) bindings[6];
        this.titleView.setTag(null);
        this.ratingBar = (RatingBar) bindings[5];
        this.ratingBar.setTag(null);
        this.scrollView = (ScrollView) bindings[11];
        this.descriptionView = (TextView) bindings[9];
        this.descriptionView.setTag(null);
        this.seriesView = (TextView) bindings[4];
        this.seriesView.setTag(null);
        this.languageView = (TextView) bindings[7];
        this.languageView.setTag(null);
        this.publisherLayout = (RelativeLayout) bindings[12];
        this.publisherView = (TextView) bindings[13];
        this.publisherView.setTag(null);
        this.subjectView = (TextView) bindings[8];
        this.subjectView.setTag(null);
        this.authorView = (TextView) bindings[3];
        this.authorView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    public static DialogBookInfoBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The expected tag sits on the root of this layout. Any other tag means a view of another
        // layout was passed in, so binding fails here instead of casting the wrong views.
        if (!"layout/dialog_book_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogBookInfoBinding(bindingComponent, view);
    }

    /**
     * Bit 0x1 means the book changed, and 0x2 means a full invalidation, which also reattaches the
     * rating listener. The field starts with every bit set, and the constructor's invalidateAll
     * replaces that with 0x2.
     */
    private long mDirtyFlags = -1;

    public void setInfo(EpubBook info) {
        this.mInfo = info;
        // Flags change only under the lock on this, the same lock executeBindings() takes to read
        // and clear them, so a concurrent setInfo is never lost.
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        // The pass works from the snapshot taken below. Any bit set after the reset belongs to the
        // next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String infoPublisher = null;
        float infoRating = 0f;
        Spanned infoDescription = null;
        java.lang.String infoCover = null;
        java.lang.String infoLanguage = null;
        java.lang.String infoTitle = null;
        int infoHasDescriptionBooleanDescriptionViewAndroidViewViewGONEViewVISIBLE = 0;
        java.lang.String infoSubject = null;
        java.lang.String infoCreator = null;
        Spanned infoSeries = null;
        // Reads the field once, so the whole pass sees one book even if setInfo runs meanwhile.
        de.brivivex.epubtool.metadata.EpubBook info = this.mInfo;
        de.brivivex.epubtool.metadata.BookMetadata infoInfo = null;
        // Either bit needs fresh values. When info or its metadata is null, the locals keep their
        // defaults: null text, rating 0 and a hidden description.
        if ((dirtyFlags & 0x3L) != 0) {
            if (info != null) {
                infoInfo = info.getMetadata();
                infoCover = info.getZipPath();
            }
            if (infoInfo != null) {
                infoPublisher = infoInfo.getPublisher();
                infoRating = infoInfo.getRating();
                infoDescription = infoInfo.getDescriptionHtml();
                infoLanguage = infoInfo.getLanguage();
                infoTitle = infoInfo.getTitle();
                infoSubject = infoInfo.getSubjectsJoined();
                infoCreator = infoInfo.getCreatorsText();
                // The series text is built from the metadata's meta entries by MetadataFormatter
                // and parsed as HTML into a Spanned.
                infoSeries = Html.fromHtml(MetadataFormatter.formatSeries(infoInfo.getMeta()));
            }
            // Visibility depends on null only: a null description gives GONE, while an empty one
            // still gives VISIBLE.
            boolean hasInfoHasDescription = infoDescription != null;
            if ((dirtyFlags & 0x3L) != 0) {
                if (hasInfoHasDescription) {
                    dirtyFlags |= 0x8L;
                }
                else {
                    dirtyFlags |= 0x4L;
                }
            }
            infoHasDescriptionBooleanDescriptionViewAndroidViewViewGONEViewVISIBLE = hasInfoHasDescription ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The cover and its background view load the same zip path, each through its own
            // CoverLoader.
            de.brivivex.epubtool.databinding.ImageBinder.showCover(this.cover, infoCover);
            de.brivivex.epubtool.databinding.ImageBinder.showCover(this.coverBackground, infoCover);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, infoTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.publisherView, infoPublisher);
            android.databinding.adapters.RatingBarBindingAdapter.setRating(this.ratingBar, infoRating);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionView, infoDescription);
            this.descriptionView.setVisibility(infoHasDescriptionBooleanDescriptionViewAndroidViewViewGONEViewVISIBLE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.seriesView, infoSeries);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.languageView, infoLanguage);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subjectView, infoSubject);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.authorView, infoCreator);
        }
        // Only a full invalidation attaches the listener. After the constructor's 0x2, the first
        // pass runs both blocks; a later setInfo sets just 0x1, which redraws the values and
        // leaves the listener as it is.
        if ((dirtyFlags & 0x2L) != 0) {
            // No plain change listener is passed. mRatingListener is the inverse listener, which
            // runs when the bar's rating changes.
            android.databinding.adapters.RatingBarBindingAdapter.setListeners(this.ratingBar, (RatingBar.OnRatingBarChangeListener )null, mRatingListener);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, so a pending 0x1 is dropped. That loses nothing, because
            // 0x2 alone already passes the 0x3 check and refreshes every value.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    /**
     * Copies the bar's current rating into the bound book's metadata. With no book or no metadata,
     * the new rating stays in the view only.
     */
    private android.databinding.InverseBindingListener mRatingListener = new android.databinding.InverseBindingListener(){
        @Override
        public void onChange(){
           float ratingBarRatingFloat;
           boolean infoJavaLangObjectNullBoolean;
           de.brivivex.epubtool.metadata.BookMetadata infoInfoJavaLangObjectNull;
           boolean infoInfoJavaLangObjectNullBoolean;
           // localize variables for thread safety
           // info
           de.brivivex.epubtool.metadata.EpubBook info = mInfo;
           // ratingBar.getRating()
           ratingBarRatingFloat = ratingBar.getRating();
           // info != null
           infoJavaLangObjectNullBoolean = (info) != (null);
           if (infoJavaLangObjectNullBoolean) {

               // info.getMetadata()
               infoInfoJavaLangObjectNull = info.getMetadata();
               // info.getMetadata() != null
               infoInfoJavaLangObjectNullBoolean = (infoInfoJavaLangObjectNull) != (null);
               if (infoInfoJavaLangObjectNullBoolean) {

                   infoInfoJavaLangObjectNull.setRating(ratingBarRatingFloat);
               }
           }
        }
    };
}
