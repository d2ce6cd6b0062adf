/*
 * Fills a Material bottom navigation bar from one of the preset item lists, filtered by a
 * BottomBarMenuConfig and coloured from a theme colour object with resource fallbacks. bindMenu
 * drives the flow: it clears the menu, resolves six colours through createMenuConfig, and turns
 * them into checked/unchecked ColorStateLists. It then builds a layered icon with
 * createIconDrawable for each item from getMenuItems before adding it. Every call rebuilds the
 * menu from scratch, so it can be repeated when the config or colours change.
 */
package com.tordato.countryradios.screens.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.tordato.countryradios.ActionIds;
import com.tordato.countryradios.ColorResources;
import com.tordato.countryradios.remoteconfig.design.AbTestMainActivityColors;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class BottomNavigationMenus {
    public static final BottomNavigationMenus instance = new BottomNavigationMenus();

    public static final void bindMenu(BottomNavigationView menu, BottomBarMenuConfig menuConfig, AbTestMainActivityColors themeColor) {
        Context context = menu.getContext();
        // Clearing first keeps repeated binds from appending duplicate items.
        menu.getMenu().clear();
        Integer bottomMenuBackgroundColor = themeColor.bottomMenuBackgroundColor(context);
        // A null colour means the theme gives no override, so the view keeps its existing
        // background.
        if (bottomMenuBackgroundColor != null) {
            menu.setBackgroundColor(bottomMenuBackgroundColor);
        }
        Drawable drawable = ContextCompat.getDrawable(context, BottomBarMenuPresets.getIconBackgroundRes());
        String str = "Missing drawable for icon background (res " + BottomBarMenuPresets.getIconBackgroundRes() + ")";
        // Every icon is layered on this template, so a missing resource fails the whole bind
        // instead of producing a bar of bare icons.
        if (drawable == null) {
            throw new IllegalArgumentException(str.toString());
        }
        BottomBarMenuColors menuColors = instance.createMenuConfig(context, themeColor);
        // The first list tints each icon's background layer and the second its foreground layer;
        // the third colours the labels. Each one maps the checked state to the first colour and
        // any other state to the second.
        ColorStateList iconTint = instance.createColorStateList(menuColors.getCheckedBackgroundColor(), menuColors.getUncheckedBackgroundColor());
        ColorStateList iconNotTint = instance.createColorStateList(menuColors.getCheckedForegroundColor(), menuColors.getUncheckedForegroundColor());
        ColorStateList textColorTint = instance.createColorStateList(menuColors.getCheckedTextColor(), menuColors.getUncheckedTextColor());
        int index = 0;
        for (Object item : instance.getMenuItems(menuConfig)) {
            int nextIndex = index + 1;
            // The counter only goes negative after int overflow; this check raises an error
            // instead of passing a negative order.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            BottomBarMenuItem bottomMenuItem = (BottomBarMenuItem) item;
            Drawable iconDrawable = instance.createIconDrawable(context, drawable, bottomMenuItem.getIconRes(), iconTint, iconNotTint);
            // Uses group 0, the preset's action id, and the loop index as the order, so the items
            // appear in list order after filtering.
            MenuItem menuItem = menu.getMenu().add(0, bottomMenuItem.getItemId(), index, context.getString(bottomMenuItem.getTitleRes()));
            menuItem.setIcon(iconDrawable);
            index = nextIndex;
        }
        menu.setItemTextColor(textColorTint);
    }

    /**
     * Picks a preset and returns a new filtered list, leaving the shared preset list untouched.
     * The news variant takes priority over the other sets.
     */
    public final List getMenuItems(BottomBarMenuConfig menuConfig) {
        List list;
        if (menuConfig.getUseNewsVariant()) {
            list = BottomBarMenuPresets.getNewsMenuItems();
        } else if (StringsKt.equals("guatemala", "radiofm", true)) {
            list = BottomBarMenuPresets.getAlternateMenuItems();
        } else {
            list = BottomBarMenuPresets.getDefaultMenuItems();
        }
        ArrayList arrayList = new ArrayList();
        for (Object item : list) {
            BottomBarMenuItem bottomMenuItem = (BottomBarMenuItem) item;
            // Podcasts and world items are only kept when the config enables them
            boolean include = true;
            // Example: config (useNewsVariant=false, includePodcasts=false, includeWorld=true) on
            // the default set keeps first, second, world and last, four items; ids other than
            // podcasts and world are always kept.
            if (bottomMenuItem.getItemId() == ActionIds.bottomMenuPodcasts ? !menuConfig.getIncludePodcasts() : bottomMenuItem.getItemId() == ActionIds.bottomMenuWorld && !menuConfig.getIncludeWorld()) {
                include = false;
            }
            if (include) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    /**
     * Builds one two-layer icon: a fresh copy of the shared background template under the item's
     * own icon, each tinted by its ColorStateList. It throws IllegalArgumentException when the
     * template yields no copy or the icon resource cannot be loaded.
     */
    public final Drawable createIconDrawable(Context context, Drawable backgroundTemplate, int iconRes, ColorStateList backgroundTint, ColorStateList foregroundTint) {
        Drawable newBackground;
        Drawable foreground;
        Drawable.ConstantState constantState = backgroundTemplate.getConstantState();
        // newDrawable gives a separate drawable and mutate detaches its state, so tinting one
        // item's background does not recolour the template or the other items.
        Drawable background = (constantState == null || (newBackground = constantState.newDrawable()) == null) ? null : newBackground.mutate();
        if (background != null) {
            Drawable foregroundSource = ContextCompat.getDrawable(context, iconRes);
            // The icon is mutated too, because drawables loaded from one resource share state and
            // a tint here would otherwise leak to other uses of the same icon.
            if (foregroundSource == null || (foreground = foregroundSource.mutate()) == null) {
                foreground = null;
            }
            if (foreground != null) {
                DrawableCompat.setTintList(background, backgroundTint);
                DrawableCompat.setTintList(foreground, foregroundTint);
                // Array order sets the stacking: the background is drawn first and the icon on
                // top.
                LayerDrawable layered = new LayerDrawable(new Drawable[]{background, foreground});
                return layered;
            }
            throw new IllegalArgumentException(("Missing drawable for icon foreground (res " + iconRes + ")").toString());
        }
        throw new IllegalArgumentException("Could not create background drawable from template".toString());
    }

    /**
     * Resolves six colours, each taken from the theme object when it returns non-null and
     * otherwise from a colour resource. They are passed in the order normal background, active
     * background, normal foreground, active foreground, normal text, active text. Normal
     * foreground and normal text share one fallback resource, as do active background and active
     * text.
     */
    public final BottomBarMenuColors createMenuConfig(Context context, AbTestMainActivityColors themeColor) {
        Integer bottomMenuItemNormalBackgroundColor = themeColor.bottomMenuItemNormalBackgroundColor(context);
        int intValue = bottomMenuItemNormalBackgroundColor != null ? bottomMenuItemNormalBackgroundColor.intValue() : ContextCompat.getColor(context, ColorResources.bottomMenuItemNormalBackground);
        Integer bottomMenuItemActiveBackgroundColor = themeColor.bottomMenuItemActiveBackgroundColor(context);
        int intValue2 = bottomMenuItemActiveBackgroundColor != null ? bottomMenuItemActiveBackgroundColor.intValue() : ContextCompat.getColor(context, ColorResources.bottomMenuItemActive);
        Integer bottomMenuItemNormalForegroundColor = themeColor.bottomMenuItemNormalForegroundColor(context);

        int intValue3 = bottomMenuItemNormalForegroundColor != null ? bottomMenuItemNormalForegroundColor.intValue() : ContextCompat.getColor(context, ColorResources.bottomMenuItemNormal);
        Integer bottomMenuItemActiveForegroundColor = themeColor.bottomMenuItemActiveForegroundColor(context);
        int intValue4 = bottomMenuItemActiveForegroundColor != null ? bottomMenuItemActiveForegroundColor.intValue() : ContextCompat.getColor(context, ColorResources.bottomMenuItemActiveForeground);
        Integer bottomMenuItemNormalTextColor = themeColor.bottomMenuItemNormalTextColor(context);
        int intValue5 = bottomMenuItemNormalTextColor != null ? bottomMenuItemNormalTextColor.intValue() : ContextCompat.getColor(context, ColorResources.bottomMenuItemNormal);
        Integer bottomMenuItemActiveTextColor = themeColor.bottomMenuItemActiveTextColor(context);
        return new BottomBarMenuColors(intValue, intValue2, intValue3, intValue4, intValue5, bottomMenuItemActiveTextColor != null ? bottomMenuItemActiveTextColor.intValue() : ContextCompat.getColor(context, ColorResources.bottomMenuItemActive));
    }

    public final ColorStateList createColorStateList(int checkedColor, int uncheckedColor) {
        int[][] states;
        int[] colors;
        // The negated attribute matches any unchecked state; ColorStateList uses the first
        // matching entry, so a checked item gets checkedColor and everything else gets
        // uncheckedColor.
        states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{-android.R.attr.state_checked}};
        colors = new int[]{checkedColor, uncheckedColor};
        return new ColorStateList(states, colors);
    }

    /**
     * Value holder for the three menu switches, with equality and hash over all three flags, so
     * two configs with the same flags compare equal.
     */
    public static final class BottomBarMenuConfig {
        public final boolean useNewsVariant;
        public final boolean includePodcasts;
        public final boolean includeWorld;

        public BottomBarMenuConfig(boolean useNewsVariant, boolean includePodcasts, boolean includeWorld) {
            this.useNewsVariant = useNewsVariant;
            this.includePodcasts = includePodcasts;
            this.includeWorld = includeWorld;
        }

        public final boolean getIncludePodcasts() {
            return includePodcasts;
        }

        public final boolean getIncludeWorld() {
            return includeWorld;
        }

        public final boolean getUseNewsVariant() {
            return useNewsVariant;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof BottomBarMenuConfig)) {
                return false;
            }
            BottomBarMenuConfig bottomBarMenuConfig = (BottomBarMenuConfig) other;
            if (this.useNewsVariant != bottomBarMenuConfig.useNewsVariant) {
                return false;
            }
            if (this.includePodcasts != bottomBarMenuConfig.includePodcasts) {
                return false;
            }
            return this.includeWorld == bottomBarMenuConfig.includeWorld;
        }

        @Override
        public int hashCode() {
            // Boolean.hashCode gives 1231 for true and 1237 for false, so an all-false config
            // yields (1237*31+1237)*31+1237 = 1228341.
            return (Boolean.hashCode(this.useNewsVariant) * 31 + Boolean.hashCode(this.includePodcasts)) * 31 + Boolean.hashCode(this.includeWorld);
        }

        @Override
        public String toString() {
            return "BottomBarMenuConfig(useNewsVariant=" + this.useNewsVariant + ", includePodcasts=" + this.includePodcasts + ", includeWorld=" + this.includeWorld + ")";
        }
    }
}
