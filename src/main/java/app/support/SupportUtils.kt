/*
 * Collects unrelated helpers in one class: null and argument checks that throw with trimmed stack
 * traces, array search and copy routines, L* and sRGB color math, coroutine launch and resume
 * logic, Android permission, cursor, resource and reflection lookups, view-goal resolution for
 * analytics, Lottie keyframe parsing and SDK config readers. Static helpers live in the companion
 * with @JvmStatic, and the class also implements many single-method callback interfaces, handed
 * out through role-named companion instances. View goals flow from extractView to
 * getFragmentGoalView or extractActivityView and on to fragmentGoalView. A failure sets
 * currentValue to the marker stat_error_view_goal, which allViewGoalsValid, extractCurrentValues
 * and erroredViewGoals read later. Lookups that fail still succeed as a Single of a new empty View
 * rather than an error.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.support

import analytics.session.GoalFragmentInfo
import analytics.goal.ViewGoalData
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.appcompat.widget.WithHint
import androidx.core.app.AppOpsManagerCompat
import androidx.core.content.PermissionChecker
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.work.Data
import callbacks.SdkCallbacks
import co.brimevio.plus.analytics.goal.GoalMessageFragmentInfo
import co.brimevio.plus.analytics.goal.ViewGoal
import co.brimevio.plus.analytics.messages.upstream.SessionFragmentMessageWrapper
import co.brimevio.plus.analytics.session.SessionFragment
import co.brimevio.plus.dranorio.CollectorSettings
import co.brimevio.plus.dranorio.tasks.LocationRequestTask
import co.brimevio.plus.internal.ComponentNotAvailableException
import collection.Collectable
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.parser.moshi.JsonReader
import com.airbnb.lottie.utils.Utils
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Continuation as TaskContinuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.datatransport.TransportRegistrar
import config.ComponentRegistry
import config.SdkConfig
import core.CoreComponent
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.TimeUnit
import javax.servlet.http.HttpServletRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.math.pow
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import app.logging.Logs as LogHolder
import app.logging.LogLevel
import app.messagestore.SendPriority
import org.talrinor.bn.arq.R
import org.slf4j.ILoggerFactory
import org.slf4j.Logger
import org.slf4j.helpers.NOPLogger
import cache.TimeSpan
import messaging.ParcelSender.SendResult.Failure as FailureOutcome
import messaging.ParcelSender.SendResult as Outcome
import com.airbnb.lottie.parser.IntegerParser
import io.reactivex.Single
import javax.inject.Provider

/**
 * Implements callback interfaces from RxJava, SLF4J, javax.inject, Play services tasks, Firebase
 * components and the j3 and v3 packages in one class, so one instance can serve as any of them.
 * The class has no instance fields and no override reads any, so every instance behaves the same
 * and only the companion's field names mark the intended role.
 */
class SupportUtils : ILoggerFactory, Function<Throwable, Any>, Provider<Any>, Consumer<Outcome>, Predicate<Boolean>,
    j3.c0_2<Any>, SuccessContinuation<Bundle?, Bundle?>, ComponentFactory<Any>, TaskContinuation<Any?, Int>,
    v3.h_2, v3.e_2 {
    companion object {
        /**
         * Starts as null and no method in this class assigns it, so its value depends entirely on
         * outside writers.
         */
        @JvmField
        var sharedInstance: SupportUtils? = null
        /**
         * Lowered by one per decrementPendingCount call and never below zero; no method in this
         * class raises it.
         */
        @JvmField
        var pendingCount = 0

        /**
         * Used as an SLF4J ILoggerFactory: getLogger returns NOPLogger.NOP_LOGGER for every name,
         * so anything logged through it is discarded.
         */
        @JvmField
        val LOGGER_FACTORY = SupportUtils()
        /**
         * Used as an RxJava Function from Throwable: apply logs the failure at DEBUG under the FCM
         * tag and maps every error to an empty string.
         */
        @JvmField
        val AD_ID_ERROR_MAPPER = SupportUtils()
        /**
         * Used as a Consumer of send outcomes: accept throws the error carried by a Failure
         * outcome and does nothing for any other outcome or for null.
         */
        @JvmField
        val ERROR_RETHROWER = SupportUtils()
        /**
         * Used as an RxJava Predicate whose test returns its Boolean input unchanged, so a filter
         * with it keeps true values and drops false ones.
         */
        @JvmField
        val TRUE_FILTER = SupportUtils()
        /**
         * Passed by parseAnimatableFloat as the keyframe value parser; its j method multiplies the
         * number read by j3.l_2.d by the scale it is given, e.g. 12 with scale 2.0 gives 24.0.
         */
        @JvmField
        val FLOAT_PARSER = SupportUtils()
        /**
         * Play services SuccessContinuation: then turns a Bundle that contains the key
         * google.messenger into a null result and passes any other bundle, including null, through
         * unchanged.
         */
        @JvmField
        val MESSENGER_FILTER: SuccessContinuation<Bundle?, Bundle?> = SupportUtils()
        /**
         * javax.inject Provider whose get returns c4.d.a, throwing NullPointerException when that
         * value is null.
         */
        @JvmField
        val CONFIG_PROVIDER = SupportUtils()
        /**
         * Firebase ComponentFactory whose create runs the factory of the first component that
         * TransportRegistrar registers, against the given container.
         */
        @JvmField
        val TRANSPORT_FACTORY = SupportUtils()
        /**
         * Play services Continuation whose then ignores the task and yields 403 whether the task
         * succeeded, failed or was cancelled.
         */
        @JvmField
        val FORBIDDEN_CODE_CONTINUATION: TaskContinuation<Any?, Int> = SupportUtils()
        @JvmField
        val DEFAULT_INSTANCE = SupportUtils()
        @JvmField
        val COMMON_INSTANCE = SupportUtils()
        @JvmField
        val HANDLER: v3.e_2 = SupportUtils()

        /**
         * collectionToArray returns this one zero-length array for every empty collection, so its
         * callers get the same instance each time rather than a fresh array.
         */
        @JvmField
        val ZERO_ANY_ARRAY: Array<Any?> = arrayOfNulls(0)

        @JvmField
        val EMPTY_OBJECTS: Array<Any?> = arrayOfNulls(0)

        /* ATTRIBUTES */

        @JvmField
        val APPCOMPAT_ATTRS = intArrayOf(R.attr.background, R.attr.backgroundSplit, R.attr.backgroundStacked, R.attr.contentInsetEnd, R.attr.contentInsetEndWithActions, R.attr.contentInsetLeft, R.attr.contentInsetRight, R.attr.contentInsetStart, R.attr.contentInsetStartWithNavigation, R.attr.customNavigationLayout, R.attr.displayOptions, R.attr.divider, R.attr.elevation, R.attr.height, R.attr.hideOnContentScroll, R.attr.homeAsUpIndicator, R.attr.homeLayout, R.attr.icon, R.attr.indeterminateProgressStyle, R.attr.itemPadding, R.attr.logo, R.attr.navigationMode, R.attr.popupTheme, R.attr.progressBarPadding, R.attr.progressBarStyle, R.attr.subtitle, R.attr.subtitleTextStyle, R.attr.title, R.attr.titleTextStyle)
        /**
         * Each of these arrays lists attribute ids in a fixed order; Android's
         * obtainStyledAttributes returns a TypedArray indexed by position in the array passed to
         * it, so inserting or reordering an entry shifts the index of every later attribute.
         */
        @JvmField
        val LAYOUT_GRAVITY_ATTRS = intArrayOf(android.R.attr.layout_gravity)
        @JvmField
        val MIN_WIDTH_ATTRS = intArrayOf(android.R.attr.minWidth)
        @JvmField
        val ACTION_BAR_LAYOUT_ATTRS = intArrayOf(R.attr.background, R.attr.backgroundSplit, R.attr.closeItemLayout, R.attr.height, R.attr.subtitleTextStyle, R.attr.titleTextStyle)
        @JvmField
        val ALERT_DIALOG_ATTRS = intArrayOf(android.R.attr.layout, R.attr.buttonIconDimen, R.attr.buttonPanelSideLayout, R.attr.listItemLayout, R.attr.listLayout, R.attr.multiChoiceItemLayout, R.attr.showTitle, R.attr.singleChoiceItemLayout)
        @JvmField
        val IMAGE_VIEW_ATTRS = intArrayOf(android.R.attr.src, R.attr.srcCompat, R.attr.tint, R.attr.tintMode)
        @JvmField
        val SEEK_BAR_ATTRS = intArrayOf(android.R.attr.thumb, R.attr.tickMark, R.attr.tickMarkTint, R.attr.tickMarkTintMode)
        @JvmField
        val TEXT_APPEARANCE_DRAWABLE_ATTRS = intArrayOf(android.R.attr.textAppearance, android.R.attr.drawableTop, android.R.attr.drawableBottom, android.R.attr.drawableLeft, android.R.attr.drawableRight, android.R.attr.drawableStart, android.R.attr.drawableEnd)
        @JvmField
        val APPCOMPAT_TEXT_ATTRS = intArrayOf(android.R.attr.textAppearance, R.attr.autoSizeMaxTextSize, R.attr.autoSizeMinTextSize, R.attr.autoSizePresetSizes, R.attr.autoSizeStepGranularity, R.attr.autoSizeTextType, R.attr.drawableBottomCompat, R.attr.drawableEndCompat, R.attr.drawableLeftCompat, R.attr.drawableRightCompat, R.attr.drawableStartCompat, R.attr.drawableTint, R.attr.drawableTintMode, R.attr.drawableTopCompat, R.attr.emojiCompatEnabled, R.attr.firstBaselineToTopHeight, R.attr.fontFamily, R.attr.fontVariationSettings, R.attr.lastBaselineToBottomHeight, R.attr.lineHeight, R.attr.textAllCaps, R.attr.textLocale)
        @JvmField
        val APPCOMPAT_THEME_ATTRS = intArrayOf(android.R.attr.windowIsFloating, android.R.attr.windowAnimationStyle, R.attr.actionBarDivider, R.attr.actionBarItemBackground, R.attr.actionBarPopupTheme, R.attr.actionBarSize, R.attr.actionBarSplitStyle, R.attr.actionBarStyle, R.attr.actionBarTabBarStyle, R.attr.actionBarTabStyle, R.attr.actionBarTabTextStyle, R.attr.actionBarTheme, R.attr.actionBarWidgetTheme, R.attr.actionButtonStyle, R.attr.actionDropDownStyle, R.attr.actionMenuTextAppearance, R.attr.actionMenuTextColor, R.attr.actionModeBackground, R.attr.actionModeCloseButtonStyle, R.attr.actionModeCloseContentDescription, R.attr.actionModeCloseDrawable, R.attr.actionModeCopyDrawable, R.attr.actionModeCutDrawable, R.attr.actionModeFindDrawable, R.attr.actionModePasteDrawable, R.attr.actionModePopupWindowStyle, R.attr.actionModeSelectAllDrawable, R.attr.actionModeShareDrawable, R.attr.actionModeSplitBackground, R.attr.actionModeStyle, R.attr.actionModeTheme, R.attr.actionModeWebSearchDrawable, R.attr.actionOverflowButtonStyle, R.attr.actionOverflowMenuStyle, R.attr.activityChooserViewStyle, R.attr.alertDialogButtonGroupStyle, R.attr.alertDialogCenterButtons, R.attr.alertDialogStyle, R.attr.alertDialogTheme, R.attr.autoCompleteTextViewStyle, R.attr.borderlessButtonStyle, R.attr.buttonBarButtonStyle, R.attr.buttonBarNegativeButtonStyle, R.attr.buttonBarNeutralButtonStyle, R.attr.buttonBarPositiveButtonStyle, R.attr.buttonBarStyle, R.attr.buttonStyle, R.attr.buttonStyleSmall, R.attr.checkboxStyle, R.attr.checkedTextViewStyle, R.attr.colorAccent, R.attr.colorBackgroundFloating, R.attr.colorButtonNormal, R.attr.colorControlActivated, R.attr.colorControlHighlight, R.attr.colorControlNormal, R.attr.colorError, R.attr.colorPrimary, R.attr.colorPrimaryDark, R.attr.colorSwitchThumbNormal, R.attr.controlBackground, R.attr.dialogCornerRadius, R.attr.dialogPreferredPadding, R.attr.dialogTheme, R.attr.dividerHorizontal, R.attr.dividerVertical, R.attr.dropDownListViewStyle, R.attr.dropdownListPreferredItemHeight, R.attr.editTextBackground, R.attr.editTextColor, R.attr.editTextStyle, R.attr.homeAsUpIndicator, R.attr.imageButtonStyle, R.attr.listChoiceBackgroundIndicator, R.attr.listChoiceIndicatorMultipleAnimated, R.attr.listChoiceIndicatorSingleAnimated, R.attr.listDividerAlertDialog, R.attr.listMenuViewStyle, R.attr.listPopupWindowStyle, R.attr.listPreferredItemHeight, R.attr.listPreferredItemHeightLarge, R.attr.listPreferredItemHeightSmall, R.attr.listPreferredItemPaddingEnd, R.attr.listPreferredItemPaddingLeft, R.attr.listPreferredItemPaddingRight, R.attr.listPreferredItemPaddingStart, R.attr.panelBackground, R.attr.panelMenuListTheme, R.attr.panelMenuListWidth, R.attr.popupMenuStyle, R.attr.popupWindowStyle, R.attr.radioButtonStyle, R.attr.ratingBarStyle, R.attr.ratingBarStyleIndicator, R.attr.ratingBarStyleSmall, R.attr.searchViewStyle, R.attr.seekBarStyle, R.attr.selectableItemBackground, R.attr.selectableItemBackgroundBorderless, R.attr.spinnerDropDownItemStyle, R.attr.spinnerStyle, R.attr.switchStyle, R.attr.textAppearanceLargePopupMenu, R.attr.textAppearanceListItem, R.attr.textAppearanceListItemSecondary, R.attr.textAppearanceListItemSmall, R.attr.textAppearancePopupMenuHeader, R.attr.textAppearanceSearchResultSubtitle, R.attr.textAppearanceSearchResultTitle, R.attr.textAppearanceSmallPopupMenu, R.attr.textColorAlertDialogListItem, R.attr.textColorSearchUrl, R.attr.toolbarNavigationButtonStyle, R.attr.toolbarStyle, R.attr.tooltipForegroundColor, R.attr.tooltipFrameBackground, R.attr.viewInflaterClass, R.attr.windowActionBar, R.attr.windowActionBarOverlay, R.attr.windowActionModeOverlay, R.attr.windowFixedHeightMajor, R.attr.windowFixedHeightMinor, R.attr.windowFixedWidthMajor, R.attr.windowFixedWidthMinor, R.attr.windowMinWidthMajor, R.attr.windowMinWidthMinor, R.attr.windowNoTitle)
        @JvmField
        val ALLOW_STACKING_ATTRS = intArrayOf(R.attr.allowStacking)
        @JvmField
        val COMPOUND_BUTTON_CHECK_ATTRS = intArrayOf(android.R.attr.checkMark, R.attr.checkMarkCompat, R.attr.checkMarkTint, R.attr.checkMarkTintMode)
        @JvmField
        val COMPOUND_BUTTON_ATTRS = intArrayOf(android.R.attr.button, R.attr.buttonCompat, R.attr.buttonTint, R.attr.buttonTintMode)
        @JvmField
        val LINEAR_LAYOUT_ATTRS = intArrayOf(android.R.attr.gravity, android.R.attr.orientation, android.R.attr.baselineAligned, android.R.attr.baselineAlignedChildIndex, android.R.attr.weightSum, R.attr.divider, R.attr.dividerPadding, R.attr.measureWithLargestChild, R.attr.showDividers)
        @JvmField
        val DROP_DOWN_OFFSET_ATTRS = intArrayOf(android.R.attr.dropDownHorizontalOffset, android.R.attr.dropDownVerticalOffset)
        @JvmField
        val MENU_GROUP_ATTRS = intArrayOf(android.R.attr.enabled, android.R.attr.id, android.R.attr.visible, android.R.attr.menuCategory, android.R.attr.orderInCategory, android.R.attr.checkableBehavior)
        @JvmField
        val MENU_ITEM_ATTRS = intArrayOf(android.R.attr.icon, android.R.attr.enabled, android.R.attr.id, android.R.attr.checked, android.R.attr.visible, android.R.attr.menuCategory, android.R.attr.orderInCategory, android.R.attr.title, android.R.attr.titleCondensed, android.R.attr.alphabeticShortcut, android.R.attr.numericShortcut, android.R.attr.checkable, android.R.attr.onClick, R.attr.actionLayout, R.attr.actionProviderClass, R.attr.actionViewClass, R.attr.alphabeticModifiers, R.attr.contentDescription, R.attr.iconTint, R.attr.iconTintMode, R.attr.numericModifiers, R.attr.showAsAction, R.attr.tooltipText)
        @JvmField
        val MENU_VIEW_ATTRS = intArrayOf(android.R.attr.windowAnimationStyle, android.R.attr.itemTextAppearance, android.R.attr.horizontalDivider, android.R.attr.verticalDivider, android.R.attr.headerBackground, android.R.attr.itemBackground, android.R.attr.itemIconDisabledAlpha, R.attr.preserveIconSpacing, R.attr.subMenuArrow)
        @JvmField
        val POPUP_WINDOW_ATTRS = intArrayOf(android.R.attr.popupBackground, android.R.attr.popupAnimationStyle, R.attr.overlapAnchor)
        @JvmField
        val ALERT_DIALOG_PADDING_ATTRS = intArrayOf(R.attr.paddingBottomNoButtons, R.attr.paddingTopNoTitle)
        @JvmField
        val SEARCH_VIEW_ATTRS = intArrayOf(android.R.attr.focusable, android.R.attr.maxWidth, android.R.attr.inputType, android.R.attr.imeOptions, R.attr.closeIcon, R.attr.commitIcon, R.attr.defaultQueryHint, R.attr.goIcon, R.attr.iconifiedByDefault, R.attr.layout, R.attr.queryBackground, R.attr.queryHint, R.attr.searchHintIcon, R.attr.searchIcon, R.attr.submitBackground, R.attr.suggestionRowLayout, R.attr.voiceIcon)
        @JvmField
        val SPINNER_ATTRS = intArrayOf(android.R.attr.entries, android.R.attr.popupBackground, android.R.attr.prompt, android.R.attr.dropDownWidth, R.attr.popupTheme)
        @JvmField
        val TEXT_APPEARANCE_ATTRS = intArrayOf(android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.textColorLink, android.R.attr.shadowColor, android.R.attr.shadowDx, android.R.attr.shadowDy, android.R.attr.shadowRadius, android.R.attr.fontFamily, android.R.attr.textFontWeight, R.attr.fontFamily, R.attr.fontVariationSettings, R.attr.textAllCaps, R.attr.textLocale)
        @JvmField
        val TOOLBAR_ATTRS = intArrayOf(android.R.attr.gravity, android.R.attr.minHeight, R.attr.buttonGravity, R.attr.collapseContentDescription, R.attr.collapseIcon, R.attr.contentInsetEnd, R.attr.contentInsetEndWithActions, R.attr.contentInsetLeft, R.attr.contentInsetRight, R.attr.contentInsetStart, R.attr.contentInsetStartWithNavigation, R.attr.logo, R.attr.logoDescription, R.attr.maxButtonHeight, R.attr.menu, R.attr.navigationContentDescription, R.attr.navigationIcon, R.attr.popupTheme, R.attr.subtitle, R.attr.subtitleTextAppearance, R.attr.subtitleTextColor, R.attr.title, R.attr.titleMargin, R.attr.titleMarginBottom, R.attr.titleMarginEnd, R.attr.titleMarginStart, R.attr.titleMarginTop, R.attr.titleMargins, R.attr.titleTextAppearance, R.attr.titleTextColor)
        @JvmField
        val VIEW_STUB_ATTRS_THEME = intArrayOf(android.R.attr.theme, android.R.attr.focusable, R.attr.paddingEnd, R.attr.paddingStart, R.attr.theme)
        @JvmField
        val VIEW_BACKGROUND_HELPER_ATTRS = intArrayOf(android.R.attr.background, R.attr.backgroundTint, R.attr.backgroundTintMode)
        @JvmField
        val VIEW_STUB_ATTRS = intArrayOf(android.R.attr.id, android.R.attr.layout, android.R.attr.inflatedId)

        /* JOB */

        @JvmField
        val COMPLETING_ALREADY = m1.b_2("COMPLETING_ALREADY", 4)
        @JvmField
        val COMPLETING_WAITING_CHILDREN = m1.b_2("COMPLETING_WAITING_CHILDREN", 4)
        @JvmField
        val COMPLETING_RETRY = m1.b_2("COMPLETING_RETRY", 4)
        @JvmField
        val TOO_LATE_TO_CANCEL = m1.b_2("TOO_LATE_TO_CANCEL", 4)
        @JvmField
        val SEALED = m1.b_2("SEALED", 4)
        @JvmField
        val FALSE_STATE = i8.a0_2(false)
        @JvmField
        val TRUE_STATE = i8.a0_2(true)

        @JvmField
        val UNDEFINED = m1.b_2("UNDEFINED", 4)
        @JvmField
        val REUSABLE_CLAIMED = m1.b_2("REUSABLE_CLAIMED", 4)

        @JvmField
        val ZERO_INT_ARRAY = IntArray(0)

        @JvmField
        val ZERO_LONG_ARRAY = LongArray(0)

        /* MATERIAL COLOR UTILS */

        @JvmField
        val XYZ_TO_LMS = arrayOf(floatArrayOf(0.401288f, 0.650173f, -0.051461f), floatArrayOf(-0.250268f, 1.204414f, 0.045854f), floatArrayOf(-0.002079f, 0.048952f, 0.953127f))
        @JvmField
        val LMS_TO_XYZ = arrayOf(floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f), floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f), floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f))
        /**
         * Scales the normalized x, y and z in lstarToArgb; the middle entry is 100, so Y comes out
         * on the same 0 to 100 scale that lstarToY returns.
         */
        @JvmField
        val D65_WHITE = floatArrayOf(95.047f, 100.0f, 108.883f)
        /**
         * Row-major 3x3 table; the middle row sums to 1.0 (0.2126 + 0.7152 + 0.0722), so an input
         * with all three channels at 1 gives a second output of exactly 1.
         */
        @JvmField
        val SRGB_TO_XYZ = arrayOf(floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f), floatArrayOf(0.2126f, 0.7152f, 0.0722f), floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f))

        /* FUNCTIONS */

        /**
         * Binary search for the [key] in the first [size] elements of the given array.
         * If it is found, its index is returned. Otherwise, the complement of the index where the
         * element should be inserted is returned.
         */
        @JvmStatic
        fun binarySearchInt(array: IntArray, size: Int, key: Int): Int {
            var lo: Int = 0 // inclusive
            var hi: Int = size - 1 // inclusive

            // The first size elements must be sorted ascending; with duplicate keys any one of
            // their indexes may come back. With size 0, hi starts at -1, the loop never runs and
            // the result is ~0 = -1.
            while (lo <= hi) {
                // ushr keeps the midpoint correct even when lo + hi overflows past Int.MAX_VALUE,
                // because the unsigned shift reads the wrapped sum as a positive 32-bit value.
                val mid: Int = (lo + hi).ushr(1)
                val key1: Int = array[mid]
                if (key1 < key) {
                    lo = mid + 1
                } else if (key1 > key) {
                    hi = mid - 1
                } else {
                    return mid // value found
                }
            }

            // Example: array [2, 5, 9], size 3, key 7: mid 1 holds 5 so lo becomes 2, mid 2 holds
            // 9 so hi becomes 1, the loop ends and ~2 = -3 is returned; a caller recovers
            // insertion point 2 as -(-3) - 1.
            return lo.inv() // value not found
        }

        /**
         * Reads a long system property, using 1 and [Long.MAX_VALUE] as bounds for the bits set in [mask].
         */
        @JvmStatic
        fun systemPropertyDefault(propertyName: String, defaultValue: Long, minValue: Long, maxValue: Long, mask: Int, unused: Any?): Long {
            // Bit 4 of mask replaces minValue with 1 and bit 8 replaces maxValue with
            // Long.MAX_VALUE; e.g. mask 12 with bounds 5..10 reads the property with bounds
            // 1..Long.MAX_VALUE, while mask 0 keeps 5..10.
            return systemProperty(propertyName, defaultValue, if ((mask and 4) != 0) 1L else minValue, if ((mask and 8) != 0) Long.MAX_VALUE else maxValue)
        }

        /**
         * Binary search for the [key] in the first [size] elements of the given array.
         * If it is found, its index is returned. Otherwise, the complement of the index where the
         * element should be inserted is returned.
         */
        @JvmStatic
        fun binarySearchLong(array: LongArray, size: Int, key: Long): Int {
            var lo: Int = 0 // inclusive
            var hi: Int = size - 1 // inclusive

            // Same search as binarySearchInt over a LongArray; only the element type changes,
            // while indexes and size stay Int.
            while (lo <= hi) {
                val mid: Int = (lo + hi).ushr(1)
                val key1: Long = array[mid]
                if (key1 < key) {
                    lo = mid + 1
                } else if (key1 > key) {
                    hi = mid - 1
                } else {
                    return mid // value found
                }
            }

            // Example: array [10, 20], size 2, key 25: mid 0 holds 10 so lo becomes 1, mid 1 holds
            // 20 so lo becomes 2, and ~2 = -3 comes back, meaning insert at index 2, past the end.
            return lo.inv() // value not found
        }

        /**
         * Returns [Data] built from the given key-value pairs
         */
        @JvmStatic
        fun workDataOf(vararg values: Pair<String, Any?>): Data = values.fold(Data.Builder()) { builder, pair ->
            builder.put(pair.first, pair.second); builder
        }.build()

        /**
         * Writes the class's simple name, an opening brace and the identity hash in hex, e.g. an
         * ArrayList gives ArrayList{1b6d3586 with no closing brace written here; null writes the
         * word null and nothing else.
         */
        @JvmStatic
        fun appendSimpleName(`object`: Any?, sb: StringBuilder) {
            if (`object` == null) {
                sb.append("null")
            } else {
                var simpleName = `object`.javaClass.simpleName
                // Anonymous classes have an empty simpleName, so the part of the binary name after
                // its last dot is used instead, e.g. com.example.Foo$1 becomes Foo$1; a name with
                // no dot, or with its only dot at index 0, is kept whole.
                if (simpleName.isEmpty()) {
                    simpleName = `object`.javaClass.name
                    val end = simpleName.lastIndexOf('.')
                    if (end > 0) {
                        simpleName = simpleName.substring(end + 1)
                    }
                }
                sb.append(simpleName)
                sb.append('{')
                sb.append(Integer.toHexString(System.identityHashCode(`object`)))
            }
        }

        /**
         * Returns Nothing so it can sit on the right of ?: as in getFragmentGoalView; like the
         * other throwing helpers here, it runs the exception through sanitizeStackTrace with this
         * class's name before throwing.
         */
        @JvmStatic
        fun throwNullPointer(): Nothing {
            val exception = KotlinNullPointerException()
            sanitizeStackTrace(exception, SupportUtils::class.java.name)
            throw exception
        }

        /**
         * Finds the goal's fragment by id in the activity, falling back to a level-by-level search
         * of child fragments, and then the view inside it. A missing fragmentInfo throws
         * KotlinNullPointerException, and an activity that is not a FragmentActivity fails the
         * cast with ClassCastException.
         */
        @JvmStatic
        fun getFragmentGoalView(goalData: ViewGoalData, activity: Activity): Single<View> {
            val fragmentInfo = goalData.fragmentInfo ?: throwNullPointer()
            var fragment: Fragment? = null
            val appCompatActivity = activity as FragmentActivity
            val fragmentManager = appCompatActivity.supportFragmentManager
            // With no fragments attached nothing is looked up, fragment stays null and the goal is
            // marked as an error below.
            if (fragmentManager.fragments.size != 0) {
                // getIdentifier turns the fragmentId name into an id resource of this package and
                // returns 0 when no id has that name.
                fragment = fragmentManager.findFragmentById(
                    appCompatActivity.resources.getIdentifier(fragmentInfo.fragmentId, "id", appCompatActivity.packageName)
                )
                if (fragment == null) {
                    fragment = findFragmentInChildren(fragmentInfo, fragmentManager.fragments)
                }
            }
            if (fragment == null) {
                // Setting currentValue to the error marker makes allViewGoalsValid count this goal
                // as passing, extractCurrentValues skip it and erroredViewGoals report it.
                goalData.currentValue = "stat_error_view_goal"
                LogHolder.logger.warn(
                    "Analytics", "null value trying to get a viewGoal's fragment. The id is possibly wrong",
                    "Activity Name" to activity.javaClass.simpleName,
                    "Fragment Id" to fragmentInfo.fragmentId
                )
                // A new empty View is emitted so the Single still succeeds and subscribers never
                // receive an error.
                return Single.just(View(activity))
            }
            val canonicalName = fragment.javaClass.canonicalName
            // The found fragment must be of the class named in className or otherClassName;
            // canonicalName is null for anonymous and local classes, which therefore never match.
            // A mismatch returns a new empty View without marking the goal as an error.
            if (canonicalName != null && (areEqual(fragmentInfo.className, canonicalName) || areEqual(fragmentInfo.otherClassName, canonicalName))) {
                return fragmentGoalView(goalData, fragment)
            }
            return Single.just(View(activity))
        }

        /**
         * Builds the same message text Kotlin uses for reading an unset lateinit property.
         */
        @JvmStatic
        fun throwLateinitUninitialized(fieldName: String) {
            val exception = UninitializedPropertyAccessException("lateinit property $fieldName has not been initialized")
            sanitizeStackTrace(exception, SupportUtils::class.java.name)
            throw exception
        }

        /**
         * Every goal must pass, and an empty list passes. Errored goals and goals without targets
         * pass, a goal with a null current value fails, and otherwise one matching target is
         * enough, e.g. current value OK matches target ok with ignoreCase true but not with
         * ignoreCase false.
         */
        @JvmStatic
        fun allViewGoalsValid(viewGoalsData: List<ViewGoalData>): Boolean {
            return viewGoalsData.all { goalData ->
                val currentValue = goalData.currentValue
                if (currentValue == "stat_error_view_goal" || goalData.targetValues.isEmpty()) {
                    true
                } else if (currentValue == null) {
                    false
                } else {
                    goalData.targetValues.any { givenGoal ->
                        currentValue.equals(givenGoal.targetValue, givenGoal.ignoreCase)
                    }
                }
            }
        }

        /**
         * Copies the elements in iteration order, trusting the iterator over size: the array
         * starts at collection.size, grows when more elements appear and is trimmed when fewer do,
         * so a collection whose size changes during the copy still gives exactly the elements
         * seen.
         */
        @JvmStatic
        fun collectionToArray(collection: Collection<*>): Array<Any?> {
            val r = if (collection.isEmpty()) {
                ZERO_ANY_ARRAY
            } else {
                collection.iterator().let {
                    if (!it.hasNext()) {
                        ZERO_ANY_ARRAY
                    } else {
                        var array: Array<Any?> = arrayOfNulls(collection.size)
                        var i = 0
                        while (true) {
                            array[i++] = it.next()
                            // The array is full and more elements remain, so it grows by half,
                            // e.g. i = 10 gives (10 * 3 + 1) ushr 1 = 15.
                            if (i >= array.size) {
                                if (!it.hasNext()) break
                                var newSize = (i * 3 + 1) ushr 1
                                // For very large i the product i * 3 + 1 overflows and newSize
                                // ends up no larger than i; the size is then capped at 2147483645,
                                // and an array already at that cap throws OutOfMemoryError.
                                if (newSize <= i) {
                                    if (i >= 2147483645) throw OutOfMemoryError()
                                    newSize = 2147483645
                                }
                                array = Arrays.copyOf(array, newSize)
                            } else if (!it.hasNext()) {
                                array = Arrays.copyOf(array, i)
                                break
                            }
                        }
                        array
                    }
                }
            }
            return r
        }

        @JvmStatic
        fun requireNotNullWithMessage(value: Any?, message: String) {
            if (value == null) {
                val e = IllegalStateException("$message must not be null")
                sanitizeStackTrace(e, SupportUtils::class.java.name)
                throw e
            }
        }

        /**
         * Follows the Collection.toArray(T[]) contract: fills a when it is large enough, otherwise
         * allocates a new array of a's component type, and writes null right after the last
         * element when a has spare room. Objects.requireNonNull throws for a null a before
         * anything else happens.
         */
        @JvmStatic
        fun collectionToTypedArray(collection: Collection<*>, a: Array<Any?>): Array<Any?> {
            Objects.requireNonNull(a)
            val r = if (collection.isEmpty()) {
                // An empty collection returns a itself, with its first slot set to null so that a
                // reads as empty up to the first null.
                if (a.isNotEmpty()) a[0] = null
                a
            } else {
                collection.iterator().let {
                    if (!it.hasNext()) {
                        if (a.isNotEmpty()) a[0] = null
                        a
                    } else {
                        val size = collection.size
                        var array = if (size <= a.size) {
                            a
                        } else {
                            // Array.newInstance keeps a's runtime component type, so e.g. a
                            // String[] argument gives a String[] result rather than an Object[].
                            val a1o = java.lang.reflect.Array.newInstance(a.javaClass.componentType, size)
                            @Suppress("UNCHECKED_CAST")
                            a1o as Array<Any?>
                        }
                        var i = 0
                        while (true) {
                            array[i++] = it.next()
                            if (i >= array.size) {
                                if (!it.hasNext()) break
                                var newSize = (i * 3 + 1) ushr 1
                                if (newSize <= i) {
                                    if (i >= 2147483645) throw OutOfMemoryError()
                                    newSize = 2147483645
                                }
                                array = Arrays.copyOf(array, newSize)
                            } else if (!it.hasNext()) {
                                // A newly allocated or grown array is trimmed to i; a itself keeps
                                // its length and gets null at index i, e.g. three elements into a
                                // length-5 a give a with a[3] = null and a[4] untouched.
                                if (array !== a)
                                    array = Arrays.copyOf(array, i)
                                else {
                                    a[i] = null
                                    array = a
                                }
                                break
                            }
                        }
                        array
                    }
                }
            }
            return r
        }

        /**
         * Instances of k8.d are printed with their own toString; any other continuation gets its
         * toString plus @ and its identity hash in hex, and if that toString throws, the class
         * name is used in its place.
         */
        @JvmStatic
        fun continuationToString(d: Continuation<*>): String {
            return if (d is k8.d<*>) d.toString() else {
                val result = runCatching { d.toString() + "@" + identityHexString(d) }
                if (result.exceptionOrNull() != null) {
                    d.javaClass.name + "@" + identityHexString(d)
                } else {
                    result.getOrThrow()
                }
            }
        }

        @JvmStatic
        fun checkNotNull(`object`: Any?) {
            if (`object` == null) {
                val exception = NullPointerException()
                sanitizeStackTrace(exception, SupportUtils::class.java.name)
                throw exception
            }
        }

        /** Converts an L* value of the L*a*b* color space to a Y value in the range [0, 100] */
        @JvmStatic
        fun lstarToY(lstar: Float): Float {
            // Inverts the L* curve: above 8 it cubes (L* + 16) / 116, at or below 8 it divides
            // linearly by 903.2963, then scales to 0..100. Example: L* 50 gives (66 / 116)^3 ≈
            // 0.1842, so Y ≈ 18.42; L* 8 gives 8 / 903.2963 * 100 ≈ 0.886.
            return (if (lstar > 8.0f) {
                Math.pow((lstar + 16.0) / 116.0, 3.0).toFloat()
            } else {
                lstar / 903.2963f
            }) * 100.0f
        }

        /**
         * Same check as requireNotNullWithMessage with the same must not be null text, but throws
         * NullPointerException instead of IllegalStateException.
         */
        @JvmStatic
        fun requireNonNullWithMessage(value: Any?, message: String) {
            if (value == null) {
                val e = NullPointerException("$message must not be null")
                sanitizeStackTrace(e, SupportUtils::class.java.name)
                throw e
            }
        }

        /**
         * Both this and checkArgumentNotNull build their message with nullParameterMessage; they
         * differ only in throwing NullPointerException here and IllegalArgumentException there.
         */
        @JvmStatic
        fun checkNotNullParameter(value: Any?, paramName: String) {
            if (value == null) {
                val exception = NullPointerException(nullParameterMessage(paramName))
                sanitizeStackTrace(exception, SupportUtils::class.java.name)
                throw exception
            }
        }

        @JvmStatic
        fun checkArgumentNotNull(value: Any?, argName: String) {
            if (value == null) {
                val exception = IllegalArgumentException(nullParameterMessage(argName))
                sanitizeStackTrace(exception, SupportUtils::class.java.name)
                throw exception
            }
        }

        /**
         * Returns PERMISSION_GRANTED, PERMISSION_DENIED or
         * PermissionChecker.PERMISSION_DENIED_APP_OP for this process. The runtime permission is
         * checked first and its app op second, so a granted permission can still come back as
         * denied by its op.
         */
        @JvmStatic
        fun checkPermissionGranted(context: Context, permission: String): Int {
            val pid = android.os.Process.myPid()
            val uid = android.os.Process.myUid()
            var packageName: String? = context.packageName
            val result = context.checkPermission(permission, pid, uid)
            if (result == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED
            }

            val sdkInt = Build.VERSION.SDK_INT
            // Below Android M, or for a permission with no app op, op is null and the granted
            // permission result is final.
            val op: String? =
                if (sdkInt >= Build.VERSION_CODES.M) AppOpsManager.permissionToOp(permission) else null
            if (op == null) {
                return PackageManager.PERMISSION_GRANTED
            }
            // Only reached when context.packageName is null; the uid's first package is used
            // instead, and a uid with no packages is denied.
            if (packageName == null) {
                val packages: Array<String>? = context.packageManager.getPackagesForUid(uid)
                if (packages == null || packages.size <= 0) {
                    return PackageManager.PERMISSION_DENIED
                }
                packageName = packages[0]
            }

            val mode: Int =
                if (android.os.Process.myUid() == uid && Objects.equals(context.packageName, packageName)) {
                    // On Android Q and later, the op must be allowed both for the calling uid
                    // under packageName and for this uid under opPackageName; a missing
                    // AppOpsManager counts as MODE_IGNORED and so as denied.
                    if (sdkInt >= Build.VERSION_CODES.Q) {
                        val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                        var tmpMode = appOpsManager?.checkOpNoThrow(op, Binder.getCallingUid(), packageName)
                            ?: AppOpsManager.MODE_IGNORED
                        if (tmpMode == AppOpsManager.MODE_ALLOWED) {
                            tmpMode = appOpsManager?.checkOpNoThrow(op, uid, context.opPackageName)
                                ?: AppOpsManager.MODE_IGNORED
                        }
                        tmpMode
                    } else {
                        AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName)
                    }
                } else {
                    AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName)
                }

            return if (mode == AppOpsManager.MODE_ALLOWED) {
                PackageManager.PERMISSION_GRANTED
            } else {
                PermissionChecker.PERMISSION_DENIED_APP_OP
            }
        }

        /**
         * Names the method from the stack frame at fixed index 4, so the reported method depends
         * on how many frames lie between the checking caller and this call. A result reads like:
         * Parameter specified as non-null is null: method a.B.run, parameter name.
         */
        @JvmStatic
        fun nullParameterMessage(name: String): String {
            val element = Thread.currentThread().stackTrace[4]
            return "Parameter specified as non-null is null: method ${element.className}.${element.methodName}, parameter $name"
        }

        /**
         * Converts time in days to [TimeSpan] timeout
         *
         * @param t time in days
         */
        @JvmStatic
        fun daysToTimeout(t: Long): TimeSpan = TimeSpan(t, TimeUnit.DAYS)

        @JvmStatic
        fun decrementPendingCount(locators: String): Float {
            // Floors at zero: with pendingCount 0 a call leaves it at 0, with 2 it becomes 1, and
            // the return value is 0 either way.
            if (pendingCount > 0) pendingCount--
            return 0F
        }

        /* UTIL FUNCTIONS */

        @JvmStatic
        fun equalsNullable(o1: Any?, o2: Any?): Boolean {
            // The identity test lets two nulls, or the same instance, match without calling
            // equals; a null o1 with a non-null o2 gives false.
            return o1 === o2 || (o1 != null && o1 == o2)
        }

        @JvmStatic
        fun simpleClassName(obj: Any): String {
            return obj.javaClass.simpleName
        }

        /**
         * ResourcesCompat resolves any theme attributes in the color state list against the
         * context's current theme.
         */
        @JvmStatic
        fun loadColorStateList(context: Context, id: Int): ColorStateList? {
            val resources = context.resources
            val theme = context.theme
            return ResourcesCompat.getColorStateList(resources, id, theme)
        }

        /**
         * Retries with the name wrapped in backticks for columns whose recorded name includes
         * them, e.g. order and then `order`; -1 comes back when neither form exists.
         */
        @JvmStatic
        fun getColumnIndexSafe(cursor: Cursor, columnName: String): Int {
            val index = cursor.getColumnIndex(columnName)
            if (index < 0) {
                return cursor.getColumnIndex("`$columnName`")
            }
            return index
        }

        /**
         * Same lookup, but only the backtick form may throw: getColumnIndexOrThrow raises
         * IllegalArgumentException when neither the plain nor the quoted name exists.
         */
        @JvmStatic
        fun getColumnIndexOrThrowSafe(cursor: Cursor, columnName: String): Int {
            val index = cursor.getColumnIndex(columnName)
            if (index < 0) {
                return cursor.getColumnIndexOrThrow("`$columnName`")
            }
            return index
        }

        @JvmStatic
        fun loadDrawable(context: Context, resId: Int): Drawable? {
            // Goes through AppCompat's ResourceManagerInternal instead of Resources directly, so
            // the drawable is loaded the way AppCompat widgets load theirs.
            return ResourceManagerInternal.get().getDrawable(context, resId)
        }

        /**
         * Returns a hex presentation of the identityHashCode of the parameter.
         */
        @JvmStatic
        fun identityHexString(obj: Any?): String {
            return Integer.toHexString(System.identityHashCode(obj))
        }

        @JvmStatic
        fun getUpstreamMaxParcelSize(config: SdkConfig): Int {
            // Reads upstream_max_parcel_size from the SDK config, passing 750 as the default to
            // getInteger.
            return config.getInteger("upstream_max_parcel_size", 750)
        }

        /**
         * A CoroutineExceptionHandler in the context takes the exception and ends the call;
         * without one, the exception goes to i8.s_2.a.
         */
        @JvmStatic
        fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
            var e = exception
            try {
                context[CoroutineExceptionHandler]?.let {
                    it.handleException(context, e)
                    return
                }
            } catch (t: Throwable) {
                if (e !== t) {
                    val merged = RuntimeException("Exception while trying to handle coroutine exception", t)
                    merged.addSuppressed(e)
                    e = merged
                }
                i8.s_2.a(context, e)
                return
            }
            i8.s_2.a(context, e)
        }

        /**
         * Converts time in hours to [TimeSpan] timeout
         *
         * @param t time in hours
         */
        @JvmStatic
        fun hoursToTimeout(t: Long): TimeSpan = TimeSpan(t, TimeUnit.HOURS)

        /**
         * Returns the array length to allocate for [n] elements of 4 bytes each
         */
        @JvmStatic
        fun alignTo4(n: Int): Int {
            // Example: n = 3 needs 12 bytes, the next size of the form 2^i - 12 is 20, so 5 ints
            // are allocated; n = 0 rounds to 4 bytes and a length of 1.
            val memoryBlockI32Size = 4
            return (roundUpToPowerOfTwoMinusOverhead(memoryBlockI32Size * n)) / memoryBlockI32Size
        }

        /**
         * Returns the array length to allocate for [n] elements of 8 bytes each
         */
        @JvmStatic
        fun alignTo8(n: Int): Int {
            // Example: n = 3 needs 24 bytes, which round to 52, and 52 / 8 truncates to 6 longs,
            // dropping the 4 leftover bytes.
            val memoryBlockI32Size = 8
            return (roundUpToPowerOfTwoMinusOverhead(memoryBlockI32Size * n)) / memoryBlockI32Size
        }

        /**
         * Converts an L* value to an ARGB color.
         *
         * @param lstar L* in L*a*b*, 0 to 100
         */
        @JvmStatic
        fun lstarToArgb(lstar: Float): Int {
            // L* below 1 is returned as black and above 99 as white
            if (lstar < 1.0f) {
                // -0x1000000 is 0xFF000000, opaque black; the -0x1 below is 0xFFFFFFFF, opaque
                // white.
                return -0x1000000
            }
            if (lstar > 99.0f) {
                return -0x1
            }
            // fy inverts the L* curve; y repeats lstarToY's two-branch formula without the * 100,
            // and x and z apply the same rule through the cube threshold, so x, y and z agree in
            // practice and the result is a neutral gray.
            val fy = (lstar + 16.0f) / 116.0f
            val y = if (lstar > 8.0f) fy * fy * fy else lstar / 903.2963f
            val cube = fy * fy * fy
            val aboveEpsilon = cube > 0.008856452f
            val x = if (aboveEpsilon) cube else (fy * 116.0f - 16.0f) / 903.2963f
            val z = if (!aboveEpsilon) (fy * 116.0f - 16.0f) / 903.2963f else cube
            val whitePoint = D65_WHITE
            // Example: L* 50 gives fy ≈ 0.569 and cube ≈ 0.1842, so XYZ ≈ (17.51, 18.42, 20.06)
            // after scaling by D65_WHITE, which ColorUtils turns into a gray of about 0xFF777777.
            return ColorUtils.XYZToColor(
                (x * whitePoint[0]).toDouble(),
                (y * whitePoint[1]).toDouble(),
                (z * whitePoint[2]).toDouble()
            )
        }

        /**
         * Bit 1 of mask replaces context with EmptyCoroutineContext and bit 2 forces
         * CoroutineStart.DEFAULT, e.g. mask 3 launches in the scope's own context with default
         * start. The coroutine object built here is also the Job returned to the caller.
         */
        @JvmStatic
        fun launchDefault(
            scope: CoroutineScope,
            context: CoroutineContext,
            start: CoroutineStart,
            block: suspend CoroutineScope.() -> Unit,
            mask: Int,
            unused: Any?
        ): Job {
            val extraContext = if ((mask and 1) != 0) EmptyCoroutineContext else context
            val coroutineStart = if ((mask and 2) != 0) CoroutineStart.DEFAULT else start
            var newContext = scope.coroutineContext.plus(extraContext)
            val defaultDispatcher = Dispatchers.Default
            // Dispatchers.Default is added only when the combined context has no
            // ContinuationInterceptor, so a dispatcher already in the scope or in context is kept.
            if (newContext !== defaultDispatcher && newContext[ContinuationInterceptor] == null) {
                newContext = newContext.plus(defaultDispatcher)
            }
            // LAZY builds the coroutine from i8.p0_2 with the block; every other mode builds it
            // from i8.v0_2 and starts the block in the when below.
            val coroutine: AbstractCoroutine<Unit> = if (coroutineStart == CoroutineStart.LAZY) {
                i8.p0_2(newContext, block)
            } else {
                i8.v0_2(newContext, true)
            }
            when (coroutineStart) {
                CoroutineStart.DEFAULT -> {
                    try {
                        // DEFAULT sends the first step through resumeCancellableWith, so its job
                        // check and event-loop handling apply; a failure while creating or
                        // resuming completes the coroutine exceptionally instead of escaping to
                        // the caller.
                        resumeCancellableWith(
                            block.createCoroutineUnintercepted(coroutine, coroutine).intercepted(),
                            Result.success(Unit),
                            null
                        )
                    } catch (e: Throwable) {
                        coroutine.resumeWith(Result.failure(e))
                    }
                }
                // LAZY returns the coroutine unstarted; nothing in this method runs the block.
                CoroutineStart.LAZY -> Unit
                CoroutineStart.ATOMIC -> {
                    // ATOMIC resumes the intercepted continuation directly, skipping
                    // resumeCancellableWith and its check of the Job.
                    block.createCoroutineUnintercepted(coroutine, coroutine).intercepted().resumeWith(Result.success(Unit))
                }
                CoroutineStart.UNDISPATCHED -> {
                    // Runs the block in the caller's thread until its first suspension
                    val value = try {
                        val coroutineContext = coroutine.context
                        // k8.n_2.b and k8.n_2.a bracket the direct call, and the finally restores
                        // oldValue even when the block throws.
                        val oldValue = k8.n_2.b(coroutineContext, null)
                        try {
                            @Suppress("UNCHECKED_CAST")
                            (block as Function2<CoroutineScope, Continuation<Unit>, Any?>).invoke(coroutine, coroutine)
                        } finally {
                            k8.n_2.a(coroutineContext, oldValue)
                        }
                    } catch (e: Throwable) {
                        coroutine.resumeWith(Result.failure(e))
                        return coroutine
                    }
                    // A block that finished without suspending completes the coroutine at once;
                    // one that suspended completes later, because coroutine was passed as its
                    // completion.
                    if (value !== COROUTINE_SUSPENDED) {
                        coroutine.resumeWith(Result.success(value as Unit))
                    }
                }
            }
            return coroutine
        }

        @JvmStatic
        fun createScope(context: CoroutineContext): CoroutineScope {
            // A context with no Job gets one from createJob, so the returned scope's context
            // always holds a Job; a context that already has one is used as it is.
            val scopeContext = if (context[Job] == null) context.plus(createJob(null, 1, null)) else context
            return CoroutineScope(scopeContext)
        }

        /**
         * Converts an 8-bit sRGB channel to linear luminance in the range [0, 100].
         */
        @JvmStatic
        fun srgbToLuminance(srgbComponent: Int): Float {
            // Undoes sRGB gamma: normalized values up to 0.04045 are divided linearly, larger ones
            // go through the 2.4 power curve. Examples: 10 gives 0.0392 / 12.92 * 100 ≈ 0.30, 128
            // gives ((0.502 + 0.055) / 1.055)^2.4 * 100 ≈ 21.6, and 255 gives 100.
            val normalized = srgbComponent / 255.0f
            val converted: Float =
                if (normalized <= 0.04045f) {
                    normalized / 12.92f
                } else {
                    ((normalized + 0.055f) / 1.055f).pow(2.4f)
                }

            return converted * 100.0f
        }

        @JvmStatic
        fun createJob(parent: Job?, mask: Int, unused: Any?): CompletableJob {
            return i8.m0_2(null)
        }

        /**
         * Converts time in milliseconds to [TimeSpan] timeout
         *
         * @param t time in milliseconds
         */
        @JvmStatic
        fun millisToTimeout(t: Long): TimeSpan = TimeSpan(t, TimeUnit.MILLISECONDS)

        /**
         * Converts time in minutes to [TimeSpan] timeout
         *
         * @param t time in minutes
         */
        @JvmStatic
        fun minutesToTimeout(t: Long): TimeSpan = TimeSpan(t, TimeUnit.MINUTES)

        /**
         * Reads the click listener of [view] through reflection.
         */
        @JvmStatic
        fun getOnClickListener(view: View): View.OnClickListener? {
            // Reads View's mListenerInfo and then that object's mOnClickListener; a view whose
            // mListenerInfo is null yields null, and each exception caught below logs a warning
            // under the Reflection tag and also yields null.
            var listener: View.OnClickListener? = null
            try {
                val listenerInfoField = Class.forName("android.view.View").getDeclaredField("mListenerInfo")
                val listenerInfo: Any?
                if (listenerInfoField != null) {
                    listenerInfoField.isAccessible = true
                    listenerInfo = listenerInfoField.get(view)
                } else {
                    listenerInfo = null
                }
                val clickListenerField = Class.forName("android.view.View\$ListenerInfo").getDeclaredField("mOnClickListener")
                if (clickListenerField != null && listenerInfo != null) {
                    listener = clickListenerField.get(listenerInfo) as View.OnClickListener?
                }
            } catch (e: NoSuchFieldException) {
                LogHolder.logger.warn("Reflection", "No Such Field.")
            } catch (e: IllegalAccessException) {
                LogHolder.logger.warn("Reflection", "Illegal Access.")
            } catch (e: ClassNotFoundException) {
                LogHolder.logger.warn("Reflection", "Class Not Found.")
            }
            return listener
        }

        /**
         * Fills in a missing hint of [editorInfo] from the nearest parent that provides one.
         */
        @JvmStatic
        fun onCreateInputConnection(connection: InputConnection?, editorInfo: EditorInfo, view: View): InputConnection? {
            // Only a non-null connection with no hint yet is touched; the walk climbs through
            // parents that are Views and stops at the first WithHint, whose hint is copied even
            // when it is null. The same connection is returned in every case.
            if (connection != null && editorInfo.hintText == null) {
                var parent = view.parent
                while (parent is View) {
                    if (parent is WithHint) {
                        editorInfo.hintText = parent.hint
                        return connection
                    }
                    parent = parent.parent
                }
                return connection
            }
            return connection
        }

        @JvmStatic
        fun findFragmentInChildren(fragmentInfo: GoalFragmentInfo, fragments: List<Fragment>): Fragment? {
            // Searches level by level: every fragment's child manager is asked for the id, and
            // only when none has it does the search move on to all children of this level
            // together. Example: with fragments A and B, A's child C and C's child D holding the
            // id, the first call checks A's and B's managers, the second checks C's and finds D.
            if (fragments.isEmpty()) {
                return null
            }
            val childFragments = ArrayList<Fragment>()
            for (fragment in fragments) {
                val childFragmentManager = fragment.childFragmentManager
                val resources = fragment.resources
                val fragmentId = fragmentInfo.fragmentId
                val activity: Activity? = fragment.activity
                val found = childFragmentManager.findFragmentById(
                    resources.getIdentifier(fragmentId, "id", activity?.packageName)
                )
                if (found != null) {
                    return found
                }
                childFragments.addAll(fragment.childFragmentManager.fragments)
            }
            return findFragmentInChildren(fragmentInfo, childFragments)
        }

        @JvmStatic
        fun parseKeyframes(reader: JsonReader, composition: LottieComposition, parser: j3.c0_2<*>): List<*> {
            // Passes a scale of 1.0 so values keep their raw units, unlike parseAnimatablePoint
            // and parseAnimatableFloat with isDp true, which pass Utils.dpScale().
            return j3.n_2.a(reader, composition, 1.0f, parser)
        }

        @JvmStatic
        fun extractView(goalData: ViewGoalData, activity: Activity): Single<View> {
            // Looks for the goal's view only in the activity it names; for any other activity a
            // new empty View is returned and currentValue is left alone, so the goal is not
            // counted as an error.
            return if (areEqual(goalData.activityName, activity.javaClass.simpleName)) {
                if (goalData.fragmentInfo != null) getFragmentGoalView(goalData, activity) else extractActivityView(goalData, activity)
            } else {
                Single.just(View(activity))
            }
        }

        @JvmStatic
        fun parseAnimatableInteger(reader: JsonReader, composition: LottieComposition): f3.a_2 {
            // The lambda becomes a j3.c0_2 that reads each keyframe value with Lottie's
            // IntegerParser at the scale it is handed.
            return f3.a_2(parseKeyframes(reader, composition, j3.c0_2 { r, scale -> IntegerParser.INSTANCE.parse(r, scale) }), 0)
        }

        @JvmStatic
        fun extractView(goalData: ViewGoalData, possibleFragment: Fragment): Single<View> {
            // Tries the given fragment first and falls back to searching its whole activity; a
            // mismatch on activity name, or a fragment with no activity, ends in a new empty View
            // built from the fragment's context.
            val activityName = goalData.activityName
            val fragmentActivity = possibleFragment.activity
            var entryName: String? = null
            val result: Single<View>
            // The match uses the activity's simple class name, so a fragment with a null activity
            // only matches a goal whose activityName is also null.
            if (areEqual(activityName, fragmentActivity?.javaClass?.simpleName)) {
                val fragmentInfo = goalData.fragmentInfo
                if (fragmentInfo != null) {
                    val canonicalName = possibleFragment.javaClass.canonicalName
                    if (canonicalName != null && (areEqual(fragmentInfo.className, canonicalName) || areEqual(fragmentInfo.otherClassName, canonicalName))) {
                        val fragmentId = fragmentInfo.fragmentId
                        val activity: Activity? = possibleFragment.activity
                        if (activity != null) {
                            val resources = activity.resources
                            if (resources != null) {
                                // Turns the fragment's own id back into its resource entry name,
                                // e.g. an id declared as @+id/main_frag gives main_frag, which
                                // must equal fragmentId for the direct path.
                                entryName = resources.getResourceEntryName(possibleFragment.id)
                            }
                        }
                        if (areEqual(fragmentId, entryName)) {
                            return fragmentGoalView(goalData, possibleFragment)
                        }
                    }
                    // Class or id did not match, so the id-based search across the activity runs
                    // next and can still find the goal's fragment elsewhere in the tree.
                    result = if (possibleFragment.activity != null) {
                        getFragmentGoalView(goalData, possibleFragment.requireActivity())
                    } else {
                        Single.just(View(possibleFragment.context))
                    }
                } else if (possibleFragment.activity != null) {
                    result = extractActivityView(goalData, possibleFragment.requireActivity())
                } else {
                    result = Single.just(View(possibleFragment.context))
                }
            } else {
                result = Single.just(View(possibleFragment.context))
            }
            return result
        }

        @JvmStatic
        fun parseAnimatableFloat(reader: JsonReader, composition: LottieComposition): f3.b_2 {
            return parseAnimatableFloat(reader, composition, true)
        }

        @JvmStatic
        fun getCollectableSettings(config: SdkConfig, collectable: Collectable): CollectorSettings {
            // Each value can be overridden per collectable by a config key ending in the
            // collectable's id, e.g. id 7 reads collectable_interval_7; the defaults passed are
            // the collectable's own settings. Intervals are read as milliseconds and wrapped back
            // into TimeSpans.
            val sendPriority = config.getObject(
                "collectable_send_priority_" + collectable.id, SendPriority::class.java,
                collectable.defaultSettings.sendPriority
            )
            val repeatInterval = config.getLong(
                "collectable_interval_" + collectable.id, collectable.defaultSettings.repeatInterval.toMillis()
            )
            val flexTime = config.getLong(
                "collectable_flex_time_" + collectable.id, collectable.defaultSettings.flexTime.toMillis()
            )
            val maxAttempts = config.getInteger(
                "collectable_max_attempts_" + collectable.id, collectable.defaultSettings.maxAttempts
            )
            return CollectorSettings(millisToTimeout(repeatInterval), millisToTimeout(flexTime), sendPriority, maxAttempts)
        }

        @JvmStatic
        fun parseAnimatableFloat(reader: JsonReader, composition: LottieComposition, isDp: Boolean): f3.b_2 {
            // With isDp true every value is multiplied by Utils.dpScale(), otherwise by 1.0;
            // FLOAT_PARSER applies that factor to each number it reads, and the two-argument
            // overload always passes true.
            return f3.b_2(j3.n_2.a(reader, composition, if (isDp) Utils.dpScale() else 1.0f, FLOAT_PARSER))
        }

        @JvmStatic
        fun toMessageWrappers(sessionFragments: List<SessionFragment>): List<SessionFragmentMessageWrapper> {
            // Converts each fragment and, recursively, every list in its fragmentFlows, keeping
            // list order and the map's iteration order; an empty input gives an empty list.
            val wrappers = ArrayList<SessionFragmentMessageWrapper>()
            for (fragment in sessionFragments) {
                val wrapper = SessionFragmentMessageWrapper(
                    fragment.name, fragment.startTime, fragment.endTime,
                    LinkedHashMap<String, List<SessionFragmentMessageWrapper>>()
                )
                val fragmentFlows = fragment.fragmentFlows
                if (fragmentFlows.isNotEmpty()) {
                    for (entry in fragmentFlows.entries) {
                        // The cast relies on fragmentFlows returning the LinkedHashMap just passed
                        // to the constructor, which is mutable.
                        @Suppress("UNCHECKED_CAST")
                        (wrapper.fragmentFlows as MutableMap<String, List<SessionFragmentMessageWrapper>>)[entry.key] =
                            toMessageWrappers(entry.value)
                    }
                }
                wrappers.add(wrapper)
            }
            return wrappers
        }

        @JvmStatic
        fun parseAnimatableColor(reader: JsonReader, composition: LottieComposition): f3.a_2 {
            return f3.a_2(parseKeyframes(reader, composition, e4.c_2.e), 1)
        }

        @JvmStatic
        fun extractCurrentValues(viewGoalsData: List<ViewGoalData>): Map<String, String?> {
            // Keys are viewId_activityName_ plus fragmentId_className for fragment goals, e.g. btn
            // and Main give btn_Main_, and with fragment frag of class a.B give btn_Main_frag_a.B.
            // Errored goals are left out; when two goals build the same key the later value wins
            // while LinkedHashMap keeps the first insertion's position.
            val values = LinkedHashMap<String, String?>()
            for (goalData in viewGoalsData) {
                if (!areEqual(goalData.currentValue, "stat_error_view_goal")) {
                    var key = goalData.viewId + "_" + goalData.activityName + "_"
                    val fragmentInfo = goalData.fragmentInfo
                    if (fragmentInfo != null) {
                        key = key + fragmentInfo.fragmentId + '_' + fragmentInfo.className
                    }
                    values[key] = goalData.currentValue
                }
            }
            return values
        }

        @JvmStatic
        fun parseAnimatablePoint(reader: JsonReader, composition: LottieComposition): f3.a_2 {
            return f3.a_2(j3.n_2.a(reader, composition, Utils.dpScale(), j3.r_2.d_3), 2)
        }

        @JvmStatic
        fun locationCollectionInterval(config: SdkConfig): TimeSpan {
            // A zero or negative location_collection_interval, or the 0 default when the key gives
            // none, yields a zero TimeSpan, which scheduleLocationRequests reads as off; positive
            // values are milliseconds.
            val interval = config.getLong("location_collection_interval", 0L).takeIf { it > 0L }
            return if (interval != null) millisToTimeout(interval) else millisToTimeout(0L)
        }

        @JvmStatic
        fun <T> resumeCancellableWith(continuation: Continuation<T>, result: Result<T>, onCancellation: ((Throwable) -> Unit)?) {
            // Other continuations are resumed directly. For k8.d the result is dispatched through
            // g when g.isDispatchNeeded says so, queued on the current event loop when
            // eventLoop.L() is true, or otherwise run inline on this thread between
            // eventLoop.K(true) and eventLoop.H(true).
            if (continuation is k8.d<*>) {
                @Suppress("UNCHECKED_CAST")
                val dispatched = continuation as k8.d<T>
                // With an onCancellation callback the result is wrapped together with it in
                // i8.n_2; without one the bare result is stored.
                val state = if (onCancellation != null) i8.n_2(result, onCancellation) else result
                if (dispatched.g.isDispatchNeeded(dispatched.context)) {
                    // The state is written to i and f is set to 1 before dispatched is handed off,
                    // so both are in place when it runs later.
                    dispatched.i = state
                    dispatched.f = 1
                    dispatched.g.dispatch(dispatched.context, dispatched)
                } else {
                    val eventLoop = i8.x0_2.a()
                    if (eventLoop.L()) {
                        dispatched.i = state
                        dispatched.f = 1
                        eventLoop.J(dispatched)
                    } else {
                        eventLoop.K(true)
                        try {
                            val job = dispatched.context[Job]
                            val cancelled: Boolean
                            // The inline path checks the Job first: an inactive Job resumes the
                            // continuation with its cancellation exception, after state.b receives
                            // that cause when the state was built with a callback, and the result
                            // itself is dropped.
                            if (job != null && !job.isActive) {
                                val cause = job.getCancellationException()
                                if (state is i8.n_2) {
                                    state.b.invoke(cause)
                                }
                                dispatched.resumeWith(Result.failure(cause))
                                cancelled = true
                            } else {
                                cancelled = false
                            }
                            if (!cancelled) {
                                val inner = dispatched.h
                                val countOrElement = dispatched.j
                                val innerContext = inner.context
                                // k8.n_2.b and k8.n_2.a wrap the resume with countOrElement; the
                                // restore in finally is skipped only when i8.p_2.a returned an
                                // object whose P() is false.
                                val oldValue = k8.n_2.b(innerContext, countOrElement)
                                val undispatched: i8.z0_2? = if (oldValue !== k8.n_2.a_5) {
                                    i8.p_2.a(inner, innerContext, oldValue)
                                } else {
                                    null
                                }
                                try {
                                    dispatched.h.resumeWith(result)
                                } finally {
                                    if (undispatched == null || undispatched.P()) {
                                        k8.n_2.a(innerContext, oldValue)
                                    }
                                }
                            }
                            while (eventLoop.M()) {
                            }
                        } catch (e: Throwable) {
                            // Any throwable from the inline path goes to dispatched.g(e, null); if
                            // that throws too, H(true) runs before rethrowing, so the K(true) call
                            // above is matched on every exit.
                            try {
                                dispatched.g(e, null)
                            } catch (e2: Throwable) {
                                eventLoop.H(true)
                                throw e2
                            }
                        }
                        eventLoop.H(true)
                    }
                }
            } else {
                continuation.resumeWith(result)
            }
        }

        @JvmStatic
        fun scheduleLocationRequests() {
            // Needs the core component and throws ComponentNotAvailableException without it. A
            // positive configured interval schedules LocationRequestTask and anything else cancels
            // it, so calling this again after a config change turns collection on or off.
            val core = ComponentRegistry.instance.getComponent(CoreComponent::class.java)
                ?: throw ComponentNotAvailableException("core")
            if (locationCollectionInterval(core.appConfig()).toMillis() > 0L) {
                core.taskScheduler().scheduleTask(LocationRequestTask.Options(), null)
            } else {
                core.taskScheduler().cancel(LocationRequestTask.Options())
            }
        }

        @JvmStatic
        fun <T> resumeCancellableWithDefault(continuation: Continuation<T>, result: Result<T>, onCancellation: ((Throwable) -> Unit)?, mask: Int) {
            resumeCancellableWith(continuation, result, null)
        }

        /**
         * Checks that [path], read from its end, matches [fragmentPath] without its first element.
         */
        @JvmStatic
        fun matchesReversedPath(path: List<String>, fragmentPath: List<String>?): Boolean {
            // Example: fragmentPath [root, A, B] with path [B, A] compares A with A, then B with
            // B, and gives true, while path [C] gives false. A shorter path still matches as a
            // prefix and an empty path matches any non-empty fragmentPath; a path longer than the
            // rest fails once firstOrNull returns null.
            if (fragmentPath == null || fragmentPath.isEmpty()) {
                return false
            }
            var remaining = fragmentPath.drop(1)
            for (name in path.reversed()) {
                if (!areEqual(remaining.firstOrNull(), name)) {
                    return false
                }
                remaining = remaining.drop(1)
            }
            return true
        }

        /**
         * Drops the stack frames up to the last one of class [className].
         */
        @JvmStatic
        fun <T : Throwable> sanitizeStackTrace(throwable: T, className: String): T {
            // Keeps only the frames after the last one whose class name equals className exactly;
            // with no match lastIndex stays -1 and the whole trace is kept. Example: frames [X, S,
            // S, Y] with S matching give [Y]. The throwable is changed in place and returned.
            val stackTrace = throwable.stackTrace
            val size = stackTrace.size
            var lastIndex = -1
            for (i in 0 until size) {
                if (className == stackTrace[i].className) {
                    lastIndex = i
                }
            }
            throwable.stackTrace = Arrays.copyOfRange(stackTrace, lastIndex + 1, size)
            return throwable
        }

        @JvmStatic
        fun appendPlaceholders(builder: StringBuilder, count: Int) {
            // Writes count question marks separated by commas with no trailing comma, e.g. 3 gives
            // ?,?,?; zero or a negative count writes nothing.
            for (i in 0 until count) {
                builder.append("?")
                if (i < count - 1) {
                    builder.append(",")
                }
            }
        }

        /**
         * Converts time in seconds to [TimeSpan] timeout
         *
         * @param t time in seconds
         */
        @JvmStatic
        fun secondsToTimeout(t: Long): TimeSpan = TimeSpan(t, TimeUnit.SECONDS)

        @JvmStatic
        fun areEqual(first: Any?, second: Any?): Boolean {
            // Null equals only null; otherwise the first argument's equals decides, so argument
            // order matters when equals is not symmetric.
            return if (first == null) second == null else first.equals(second)
        }

        @JvmStatic
        fun setResultOrApiException(status: Status, result: Any?, taskCompletionSource: TaskCompletionSource<Any?>) {
            // Non-positive status codes resolve the task with result. Any positive code fails it
            // with an ApiException that carries the status.
            if (status.statusCode <= 0) {
                taskCompletionSource.setResult(result)
                return
            }
            taskCompletionSource.setException(ApiException(status))
        }

        @JvmStatic
        fun extractActivityView(goalData: ViewGoalData, activity: Activity): Single<View> {
            // Resolves viewId as an id name in the activity's package; getIdentifier gives 0 for
            // an unknown name, and a view that is not found marks the goal as an error and yields
            // a new empty View.
            val view: View? = activity.findViewById(
                activity.resources.getIdentifier(goalData.viewId, "id", activity.packageName)
            )
            if (view == null) {
                LogHolder.logger.warn(
                    "Analytics",
                    "Unable to extract view in activity, the id is possibly wrong. The viewGoal will be ignored.",
                    "id" to goalData.viewId,
                    "activity" to goalData.activityName
                )
                goalData.currentValue = "stat_error_view_goal"
                return Single.just(View(activity))
            }
            return Single.just(view)
        }

        @JvmStatic
        fun stringPlus(self: String?, other: Any?): String {
            // A null on either side becomes the text null, e.g. stringPlus(null, 5) gives null5.
            return self + other
        }

        /**
         * The goal's view, found by its id in [fragment]'s view; [emptyFragmentView] while the
         * fragment has no view or the view is not in it.
         */
        @JvmStatic
        fun fragmentGoalView(goalData: ViewGoalData, fragment: Fragment): Single<View> {
            // The id name is resolved against the resources and package of the fragment view
            // itself.
            val goalView = fragment.view?.let { it.findViewById<View>(it.resources.getIdentifier(goalData.viewId, "id", it.context.packageName)) }
            return if (goalView != null) Single.just(goalView) else emptyFragmentView(goalData, fragment)
        }

        @JvmStatic
        fun emptyFragmentView(goalData: ViewGoalData, fragment: Fragment): Single<View> {
            // Logs and returns a new empty View but, unlike extractActivityView and
            // getFragmentGoalView, leaves currentValue as it was.
            LogHolder.logger.warn(
                "Analytics",
                "Unable to extract view in fragment, the fragmentView has not been created. The viewGoal will be ignored.",
                "id" to goalData.viewId,
                "activity" to goalData.activityName,
                "fragmentInfo" to goalData.fragmentInfo
            )
            return Single.just(View(fragment.context))
        }

        @JvmStatic
        fun systemProperty(propertyName: String, defaultValue: Long, minValue: Long, maxValue: Long): Long {
            // An unset or unreadable property gives defaultValue with no range check; a set value
            // must parse as a Long and lie in minValue..maxValue inclusive, else
            // IllegalStateException. Example: with bounds 1..10, value 15 throws, value abc throws
            // and value 7 returns 7.
            val value = systemProperty(propertyName) ?: return defaultValue
            val parsed = value.toLongOrNull()
                ?: throw IllegalStateException("System property '$propertyName' has unrecognized value '$value'")
            if (!(minValue <= parsed && parsed <= maxValue)) {
                throw IllegalStateException(
                    "System property '$propertyName' should be in range $minValue..$maxValue, but is '$parsed'"
                )
            }
            return parsed
        }

        @JvmStatic
        fun userConsentProvided(config: SdkConfig): Boolean? {
            // Three-way result: null when the key is absent, so callers can tell unset apart from
            // false; otherwise the stored boolean, with true passed to getBoolean as the default.
            return if (config.has("user_consent_provided")) {
                config.getBoolean("user_consent_provided", true)
            } else {
                null
            }
        }

        @JvmStatic
        fun systemProperty(propertyName: String): String? {
            var value: String? = null
            // A SecurityException from a security manager is swallowed and treated the same as an
            // unset property.
            try {
                value = System.getProperty(propertyName)
            } catch (e: SecurityException) {
            }
            return value
        }

        @JvmStatic
        fun erroredViewGoals(viewGoalsData: List<ViewGoalData>): List<ViewGoal> {
            // Rebuilds a ViewGoal for each goal whose currentValue is the error marker, keeping
            // input order; fragment goals get a GoalMessageFragmentInfo with an empty map plus
            // their className and fragmentId, others get null.
            val goals = ArrayList<ViewGoal>()
            for (goalData in viewGoalsData) {
                if (areEqual(goalData.currentValue, "stat_error_view_goal")) {
                    val fragmentInfo = goalData.fragmentInfo
                    val info: GoalMessageFragmentInfo? = if (fragmentInfo == null) {
                        null
                    } else {
                        GoalMessageFragmentInfo(fragmentInfo.className, LinkedHashMap<Long, String>(), fragmentInfo.fragmentId)
                    }
                    goals.add(ViewGoal(goalData.goalType, goalData.targetValues, goalData.viewId, goalData.activityName, info))
                }
            }
            return goals
        }

        /**
         * Reads an int system property, using 1 and [Int.MAX_VALUE] as bounds for the bits set in [mask].
         */
        @JvmStatic
        fun systemPropertyDefault(propertyName: String, defaultValue: Int, minValue: Int, maxValue: Int, mask: Int, unused: Any?): Int {
            // Range checks run on Long values and the result is narrowed with toInt; every bound
            // is an Int, so a value that passes the check fits. Mask bits act as in the Long
            // overload, e.g. mask 8 raises maxValue to Int.MAX_VALUE.
            return systemProperty(
                propertyName, defaultValue.toLong(),
                (if ((mask and 4) != 0) 1 else minValue).toLong(),
                (if ((mask and 8) != 0) Int.MAX_VALUE else maxValue).toLong()
            ).toInt()
        }

        @JvmStatic
        fun compareInts(lhs: Int, rhs: Int): Int {
            // Same ordering as Integer.compare, always reduced to -1, 0 or 1.
            return if (lhs < rhs) -1 else if (lhs == rhs) 0 else 1
        }

        /*
         * Returns the smallest value of the form 2^i - 12 (4 <= i < 32) that is at least n, or n itself.
         */
        @JvmStatic
        fun roundUpToPowerOfTwoMinusOverhead(n: Int): Int {
            // Candidates are 4, 20, 52, 116, 244 and so on, e.g. n = 30 returns 52. At i = 31, 1
            // shl 31 is Int.MIN_VALUE and subtracting 12 wraps to 2147483636, the largest
            // candidate, so any larger n is returned unchanged.
            for (i in 4 until 32) {
                val allocationSize = (1 shl i) - 12
                if (n <= allocationSize) {
                    return allocationSize
                }
            }
            return n
        }
    }

    // ========================================
    /* NETWORK */
    // ========================================

    fun isNetworkConnected(context: Context): Boolean {
        val connectivityMgr =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // True only when an active network exists and it reports both available and connected; no
        // active network gives false.
        return connectivityMgr.activeNetworkInfo != null &&
                connectivityMgr.activeNetworkInfo!!.isAvailable &&
                connectivityMgr.activeNetworkInfo!!.isConnected
    }

    fun getRemoteAddress(request: HttpServletRequest): String {
        return request.remoteAddr
    }

    override fun getLogger(name: String): Logger {
        return NOPLogger.NOP_LOGGER
    }

    override fun apply(error: Throwable): Any {
        // Builds a DEBUG message tagged FCM with the error's message as Cause data and logs it
        // through the builder's owner; a null message is passed along as is.
        val messageBuilder = LogHolder.logger.message()
        messageBuilder.withTag("FCM")
        messageBuilder.withLevel(LogLevel.DEBUG)
        messageBuilder.withMessage("Failed to fetch Google AdvertisingID")
        messageBuilder.withData("Cause", error.message)
        messageBuilder.owner.log(messageBuilder)
        return ""
    }

    override fun then(bundle: Bundle?): Task<Bundle?> {
        return if (bundle != null && bundle.containsKey("google.messenger")) {
            Tasks.forResult(null)
        } else {
            Tasks.forResult(bundle)
        }
    }

    override fun then(task: Task<Any?>): Int {
        return 403
    }

    override fun accept(outcome: Outcome?) {
        if (outcome is FailureOutcome) {
            throw outcome.error
        }
    }

    /**
     * Returns true when any frame belongs to co.brimevio.plus or to the package of SdkCallbacks.
     * Otherwise the cause chain is checked recursively.
     */
    fun Throwable.isCausedByBrimevioCode(): Boolean {
        // Check the SDK's own classes on the stack trace
        val isBrimevioCodeStackTrace = stackTrace.any {
            it.className.contains("co.brimevio.plus")
        }
        if (isBrimevioCodeStackTrace) return true

        // Take the package of the callbacks class
        var callbackString = SdkCallbacks::class.java.canonicalName
        if (callbackString != null) {
            // Cuts the canonical name at its last dot to get the package, e.g.
            // callbacks.SdkCallbacks gives callbacks; the match below uses contains, so any class
            // name with that text anywhere counts.
            val end = callbackString.lastIndexOf('.')
            if (end != -1) {
                callbackString = callbackString.substring(0, end)
            }
        }

        // Check the existence of that package in the exception's stack trace
        val callbackPackage = callbackString
        if (callbackPackage != null) {
            val isCallbackStackTrace = stackTrace.any {
                it.className.contains(callbackPackage)
            }
            if (isCallbackStackTrace) return true
        }

        // Recursively check the cause's stack trace
        return if (cause != null) {
            (cause ?: Throwable()).isCausedByBrimevioCode()
        } else {
            false
        }
    }

    override fun test(value: Boolean): Boolean {
        return value
    }

    override fun get(): Any {
        return (c4.d.a ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method"))
    }

    override fun j(reader: JsonReader, scale: Float): Any {
        return j3.l_2.d(reader) * scale
    }

    override fun create(container: ComponentContainer): Any {
        // first() throws NoSuchElementException when the registrar lists no components, and !!
        // throws NullPointerException when the factory returns null.
        return TransportRegistrar().components.first().factory.create(container)!!
    }
}
