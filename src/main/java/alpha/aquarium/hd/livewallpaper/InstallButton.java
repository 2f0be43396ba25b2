/*
 * Button tied to one package name read from the InstallComponent styleable. It checks at
 * construction whether that package is installed; on each measure it hides itself when the package
 * is installed or shows the install label when it is not, and asks its parent to lay out again.
 */
package alpha.aquarium.hd.livewallpaper;

import alpha.aquarium.hd.livewallpaper.service.DisplayUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class InstallButton extends AppCompatButton {
    private boolean installed;
    private String packageName;

    public InstallButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InstallComponent,0,0);
        try {
            // Index 0 of the styleable holds the package name, which is null when the attribute is
            // absent.
            this.packageName = a.getString(0);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading it throws.
            a.recycle();
        }

        this.checkInstalled();
    }

    public void updateVisibility() {
        if(this.installed) {
            this.setVisibility(GONE);
            // The parent's relayout lets siblings take the space this button frees.
            this.getParent().requestLayout();
        } else {
            this.setText(R.string.common_google_play_services_install_button);
            this.setVisibility(VISIBLE);
            this.getParent().requestLayout();
        }
    }

    public void checkInstalled() {
        // The previous state is kept so that the view is invalidated only when the result changes.
        boolean oldState = this.installed;
        // A null or empty package name counts as not installed.
        if(this.packageName != null && !this.packageName.isEmpty()) {
            PackageManager packageManager = getContext().getPackageManager();
            this.installed = DisplayUtils.isPackageInstalled(this.packageName, packageManager);
        } else {
            this.installed = false;
        }

        if(this.installed != oldState) {
            // invalidate only redraws; the visibility change follows on the next onMeasure.
            this.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Visibility is recomputed after each measure pass from the cached installed flag, so it
        // reflects the last checkInstalled call.
        this.updateVisibility();
    }

    /**
     * Same setup as the two-argument constructor, but with a default style attribute.
     */
    public InstallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InstallComponent,0,0);
        try {
            this.packageName = a.getString(0);
        } finally {
            a.recycle();
        }

        this.checkInstalled();
    }
}
