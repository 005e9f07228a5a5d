/*
 * Provides static helpers used across the app, plus stateless instances of this class that serve
 * as callbacks for RxJava, Play Services tasks, Firebase components, the event store, Lottie value
 * parsing and view animation. The helpers cover several areas: writing length-prefixed fields into
 * a Parcel, Kotlin-style collection and result utilities, coroutine continuation plumbing, sRGB
 * color blending, emoji metadata lookup in font data, config lookups for Sentry and notification
 * timeouts, and notification icon, badge and button helpers. The Parcel writers share one
 * protocol. beginFieldHeader reserves a length slot and returns the payload start, and
 * endFieldHeader must be called with that position after the payload to fill the slot in.
 * Constants are all assigned once in the static initializer.
 */
package utilities;

import reflection.ClassReflection;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import locationclient.LocationEngine;
import locationclient.LocationClient;

import eventstore.EventStore;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import app.logging.AggregatingLogger;
import app.logging.Logs;
import app.threading.BrimevioSchedulers;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import kotlin.jvm.functions.Function0;

import co.brimevio.plus.notification.messages.downstream.NotificationButton;

import com.google.android.gms.location.LocationAvailability;

import kotlin.ranges.IntRange;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import tasks.TaskSource;

import textsearch.StringSearch;

import coroutines.FailedState;
import coroutines.ResultWithCancellation;
import coroutines.UndispatchedCoroutine;

import lottieparser.ValueParser;

import java.io.Closeable;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.common.api.internal.RemoteCall;

import me.leolin.shortcutbadger.ShortcutBadger;

import app.notification.NotificationField;

import org.talrinor.bn.arq.R;

import core.ResultBox;

import continuations.Interceptor;

import cache.TimeSpan;

import androidx.core.view.ViewPropertyAnimatorListener;

import kotlin.jvm.functions.Function2;

/**
 * Instances carry no fields, so every static instance below behaves the same. Which behavior a
 * caller gets depends only on the interface method it invokes, for example apply for event-store
 * cursors or then for RPC task results.
 */
public class BrimevioUtils implements javax.inject.Provider, EventStore.Function, RemoteCall, Consumer, Predicate, ValueParser, com.google.android.gms.tasks.Continuation, counting.Counter, com.google.firebase.components.ComponentFactory, ViewPropertyAnimatorListener {
    /**
     * ZERO and NONE both hold 0. Because ZERO is assigned in the static block rather than inline,
     * it is not a compile-time constant, so its reads are not folded into other classes at compile
     * time.
     */
    public static final int ZERO;
    public static final int NONE = 0;
    public static final BrimevioUtils INSTANCE;
    public static final BrimevioUtils DEFAULT;
    public static final RemoteCall REMOTE_CALL;
    public static final BrimevioUtils SHARED;
    /**
     * Each attribute array lists ids in a fixed order; code that reads styled values by index
     * relies on that order, so entries must not be reordered or removed without updating those
     * readers.
     */
    public static final int[] DRAWABLE_STATE_ATTRS;
    public static final int[] ID_DRAWABLE_ATTRS;
    public static final int[] TRANSITION_ATTRS;
    public static final BrimevioUtils COMMON;
    public static final int[] NAME_ID_TAG_ATTRS;
    public static final int[] NAME_TAG_ATTRS;
    /**
     * Named marker objects created once here, so every user of a marker receives the very same
     * instance.
     */
    public static final symbols.Marker REMOVED_TASK;
    public static final symbols.Marker CLOSED_EMPTY;
    public static final BrimevioUtils GLOBAL;
    public static final com.google.android.gms.tasks.Continuation TASK_CONTINUATION;
    public static final Object NO_DECISION;
    public static final Object CONDITION_FALSE;
    public static final BrimevioUtils STANDARD;
    public static final int[] BUTTON_STYLE_ATTRS;
    public static final int[] COLOR_ALPHA_ATTRS;
    public static final int[] FONT_PROVIDER_ATTRS;
    public static final int[] FONT_ATTRS;
    public static final int[] GRADIENT_ATTRS;
    public static final int[] GRADIENT_STOP_ATTRS;
    public static final BrimevioUtils SINGLETON;
    public static final int[] LOTTIE_ATTRS;

    static {
        ZERO = 0;
        INSTANCE = new BrimevioUtils();
        DEFAULT = new BrimevioUtils();
        REMOTE_CALL = new BrimevioUtils();
        SHARED = new BrimevioUtils();
        DRAWABLE_STATE_ATTRS = new int[]{android.R.attr.dither, android.R.attr.visible, android.R.attr.variablePadding,
                android.R.attr.constantSize, android.R.attr.enterFadeDuration, android.R.attr.exitFadeDuration};
        ID_DRAWABLE_ATTRS = new int[]{android.R.attr.id, android.R.attr.drawable};
        TRANSITION_ATTRS = new int[]{android.R.attr.drawable, android.R.attr.toId, android.R.attr.fromId, android.R.attr.reversible};
        COMMON = new BrimevioUtils();
        NAME_ID_TAG_ATTRS = new int[]{android.R.attr.name, android.R.attr.id, android.R.attr.tag};
        NAME_TAG_ATTRS = new int[]{android.R.attr.name, android.R.attr.tag};
        REMOVED_TASK = new symbols.Marker("REMOVED_TASK", 4);
        CLOSED_EMPTY = new symbols.Marker("CLOSED_EMPTY", 4);
        GLOBAL = new BrimevioUtils();
        TASK_CONTINUATION = new BrimevioUtils();
        NO_DECISION = new symbols.Marker("NO_DECISION", 4);
        CONDITION_FALSE = new symbols.Marker("CONDITION_FALSE", 4);
        STANDARD = new BrimevioUtils();
        // The first six entries are framework attribute ids; the rest are the app's own fb_
        // attributes, so indices past five refer to app-defined attributes.
        BUTTON_STYLE_ATTRS = new int[]{android.R.attr.enabled, android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.text,
                android.R.attr.textAllCaps, android.R.attr.fontFamily, R.attr.fb_borderColor, R.attr.fb_borderWidth,
                R.attr.fb_defaultColor, R.attr.fb_disabledBorderColor, R.attr.fb_disabledColor,
                R.attr.fb_disabledTextColor, R.attr.fb_focusColor, R.attr.fb_fontIconResource, R.attr.fb_fontIconSize,
                R.attr.fb_ghost, R.attr.fb_iconColor, R.attr.fb_iconFont, R.attr.fb_iconPaddingBottom,
                R.attr.fb_iconPaddingLeft, R.attr.fb_iconPaddingRight, R.attr.fb_iconPaddingTop, R.attr.fb_iconPosition,
                R.attr.fb_iconResource, R.attr.fb_radius, R.attr.fb_radiusBottomLeft, R.attr.fb_radiusBottomRight,
                R.attr.fb_radiusTopLeft, R.attr.fb_radiusTopRight, R.attr.fb_text, R.attr.fb_textAllCaps,
                R.attr.fb_textColor, R.attr.fb_textFont, R.attr.fb_textFontRes, R.attr.fb_textGravity,
                R.attr.fb_textPosition, R.attr.fb_textSize, R.attr.fb_useSystemFont};
        COLOR_ALPHA_ATTRS = new int[]{android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, R.attr.alpha, R.attr.lStar};
        FONT_PROVIDER_ATTRS = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy,
                R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery,
                R.attr.fontProviderSystemFontFamily};
        FONT_ATTRS = new int[]{android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex,
                android.R.attr.fontVariationSettings, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings,
                R.attr.fontWeight, R.attr.ttcIndex};
        GRADIENT_ATTRS = new int[]{android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type, android.R.attr.centerX,
                android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode,
                android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX,
                android.R.attr.endY};
        GRADIENT_STOP_ATTRS = new int[]{android.R.attr.color, android.R.attr.offset};
        SINGLETON = new BrimevioUtils();
        LOTTIE_ATTRS = new int[]{R.attr.lottie_autoPlay, R.attr.lottie_cacheComposition, R.attr.lottie_colorFilter,
                R.attr.lottie_enableMergePathsForKitKatAndAbove, R.attr.lottie_fallbackRes, R.attr.lottie_fileName,
                R.attr.lottie_imageAssetsFolder, R.attr.lottie_loop, R.attr.lottie_progress, R.attr.lottie_rawRes,
                R.attr.lottie_renderMode, R.attr.lottie_repeatCount, R.attr.lottie_repeatMode, R.attr.lottie_scale,
                R.attr.lottie_speed, R.attr.lottie_url};
    }

    public BrimevioUtils() {}

    /**
     * Converts a result value into the state stored for a completed coroutine. A success passes
     * through unchanged unless a cancellation handler is supplied, in which case value and handler
     * are bundled together. A failure becomes a FailedState holding the exception. recoverResult
     * performs the reverse step from FailedState back to a failure value.
     */
    public static final Object toCompletionState(Object result, kotlin.jvm.functions.Function1 onCancellation) {
        Throwable exception = ResultBox.exceptionOrNull(result);
        if (exception == null) {
            if (onCancellation != null) {
                result = new ResultWithCancellation(result, onCancellation);
            }
        } else {
            result = new FailedState(exception, false, 2);
        }
        return result;
    }

    /**
     * Zero is accepted; only negative numbers throw, using the caller's message.
     */
    public static int requireNonNegative(int number, String message) {
        if (number < 0)
            throw new IllegalArgumentException(message);

        return number;
    }

    // Cuts the text to maxLength characters, ending it with "..."
    public static String truncate(String text, int maxLength) {
        // A null text passes through as null rather than throwing.
        if (text == null) {
            return null;
        }
        // Text no longer than maxLength is returned as is; longer text keeps maxLength minus 3
        // characters plus the ellipsis, so the result is exactly maxLength long, e.g. "abcdefgh"
        // with 6 gives "abc...".
        return text.length() > maxLength ? text.substring(0, maxLength - 3) + "..." : text;
    }

    /**
     * Wraps the scheduler from BrimevioSchedulers in a NamedScheduler labelled "ui thread". A new
     * wrapper is created on every call, so two results are never the same object.
     */
    public static final Scheduler uiScheduler() {
        Scheduler mainScheduler = BrimevioSchedulers.getUi();
        Objects.requireNonNull(mainScheduler, "scheduler == null");
        return new schedulers.NamedScheduler("ui thread", mainScheduler);
    }

    /**
     * The message can be any object and is converted with String.valueOf only when the check
     * fails, so a null message produces the text "null" instead of a second error.
     */
    public static Object requireNonNull(Object obj, Object errorMessage) {
        if (obj == null)
            throw new NullPointerException(String.valueOf(errorMessage));

        return obj;
    }

    /**
     * Schedules the action on the UI scheduler and returns immediately. Disposing the returned
     * handle before the action has run cancels it. The named wrapper is built inline with the same
     * label that uiScheduler uses.
     */
    public static final Disposable runOnUi(Function0 action) {
        Scheduler mainScheduler = BrimevioSchedulers.getUi();
        Objects.requireNonNull(mainScheduler, "scheduler == null");
        Disposable handle = new schedulers.NamedScheduler("ui thread", mainScheduler)
                .scheduleDirect(new schedulers.FunctionRunnable(action, 0));
        checks.Checks.checkExpressionNotNull(handle, "BrimevioSchedulers.ui.scheduleDirect(f)");
        return handle;
    }

    /**
     * Accepts radixes 2 through 36 inclusive, the span that digits 0-9 plus letters a-z can
     * express. For example, 37 or 1 throws with the valid range in the message.
     */
    public static final int checkRadix(int radix) {
        if ((2 <= radix && radix < 37 ? 1 : 0) == 0) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new IntRange(2, 36));
        }
        return radix;
    }

    /**
     * Writes a Bundle as one long-form field: header with length slot, the bundle, then the
     * patched length. For a null bundle, wrapNull decides between writing a header with length 0
     * and writing nothing, which leaves the field absent.
     */
    public static void writeBundleField(Parcel output, int fieldId, Bundle value, boolean wrapNull) {
        if (value == null) {
            if (wrapNull) writeSmallFieldHeader(output, fieldId, 0);
        } else {
            int startIndex = beginFieldHeader(output, fieldId);
            output.writeBundle(value);
            endFieldHeader(output, startIndex);
        }
    }

    /**
     * Throws IllegalStateException, as opposed to checkArgument's IllegalArgumentException, so
     * callers can tell a bad object state from a bad argument.
     */
    public static void checkState(boolean expression, String errorMessage) {
        if (!expression)
            throw new IllegalStateException(errorMessage);
    }

    /**
     * Same layout as writeBundleField, but the payload is a strong binder reference written
     * through writeStrongBinder.
     */
    public static void writeBinderField(Parcel output, int fieldId, IBinder value, boolean wrapNull) {
        if (value == null) {
            if (wrapNull) writeSmallFieldHeader(output, fieldId, 0);
        } else {
            int startIndex = beginFieldHeader(output, fieldId);
            output.writeStrongBinder(value);
            endFieldHeader(output, startIndex);
        }
    }

    // Closes the resource, attaching a close failure to the pending exception if there is one
    public static final void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        // With no pending exception, a failure from close propagates to the caller. With one, the
        // close failure is attached to cause as suppressed, and the method returns normally;
        // rethrowing cause is left to the caller.
        if (cause == null) {
            closeable.close();
        } else {
            try {
                closeable.close();
            } catch (Throwable closeException) {
                addSuppressed(cause, closeException);
            }
        }
    }

    /**
     * The flags go straight to writeToParcel. The field length comes from parcel positions, so
     * whatever number of bytes the Parcelable writes is counted.
     */
    public static void writeParcelableField(Parcel output, int fieldId, Parcelable value, int flags, boolean wrapNull) {
        if (value == null) {
            if (wrapNull) writeSmallFieldHeader(output, fieldId, 0);
        } else {
            int startIndex = beginFieldHeader(output, fieldId);
            value.writeToParcel(output, flags);
            endFieldHeader(output, startIndex);
        }
    }

    /**
     * Throws when the range is empty; otherwise clamps, e.g. value 15 in 0..10 gives 10, value -3
     * gives 0, and 7 stays 7.
     */
    public static final int coerceIn(int value, int minimum, int maximum) {
        if (minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum
                    + " is less than minimum " + minimum + ".");
        }
        if (value < minimum) {
            return minimum;
        }
        if (value > maximum) {
            return maximum;
        }
        return value;
    }

    /**
     * A non-null string is written with writeString inside a long-form header; the null case
     * follows the same wrapNull rule as the other field writers.
     */
    public static void writeStringField(Parcel output, int fieldId, String value, boolean wrapNull) {
        if (value == null) {
            if (wrapNull) writeSmallFieldHeader(output, fieldId, 0);
        } else {
            int startIndex = beginFieldHeader(output, fieldId);
            output.writeString(value);
            endFieldHeader(output, startIndex);
        }
    }

    /**
     * Unlike runOnUi, the cpu scheduler is used directly without a named wrapper; the returned
     * handle cancels the action if disposed before it runs.
     */
    public static final Disposable runOnCpu(Function0 action) {
        Disposable handle = BrimevioSchedulers.cpu.scheduleDirect(new schedulers.FunctionRunnable(action, 0));
        checks.Checks.checkExpressionNotNull(handle, "BrimevioSchedulers.cpu.scheduleDirect(f)");
        return handle;
    }

    /**
     * After the header comes the element count, then for each slot either 0 for null or a
     * length-prefixed entry from writeNestedParcelable. Example: [p, null] writes count 2, then
     * p's byte length and bytes, then 0.
     */
    public static void writeParcelableArrayField(Parcel output, int fieldId, Parcelable[] value, int arrayFlags, boolean wrapNull) {
        if (value == null) {
            if (wrapNull) writeSmallFieldHeader(output, fieldId, 0);
        } else {
            int startIndex = beginFieldHeader(output, fieldId);
            int arrayLength = value.length;
            output.writeInt(arrayLength);
            for (int i = 0; i < arrayLength; i++) {
                Parcelable item = value[i];
                if (item == null)
                    output.writeInt(0);
                else writeNestedParcelable(output, item, arrayFlags);

            }
            endFieldHeader(output, startIndex);
        }
    }

    /**
     * Builds a Firebase-style component that provides a LibraryVersion holding the given name and
     * version; the factory always returns that same value object.
     */
    public static components.Component createLibraryVersionComponent(String name, String version) {
        platforminfo.SimpleLibraryVersion libraryVersion = new platforminfo.SimpleLibraryVersion(name, version);
        components.Component.Builder builder = components.Component.builder(platforminfo.LibraryVersion.class);
        builder.type = 1;
        builder.factory = new components.ValueFactory(libraryVersion);
        return builder.build();
    }

    /**
     * Every non-null element must be Parcelable or the cast throws ClassCastException. Unlike the
     * array writer, each element is written with flags 0 rather than caller-supplied flags.
     */
    public static void writeParcelableListField(Parcel output, int fieldId, List value, boolean wrapNull) {
        if (value == null) {
            if (wrapNull) writeSmallFieldHeader(output, fieldId, 0);
        } else {
            int startIndex = beginFieldHeader(output, fieldId);
            int valueLength = value.size();
            output.writeInt(valueLength);
            for (int i = 0; i < valueLength; i++) {
                Parcelable item = (Parcelable) value.get(i);
                if (item == null)
                    output.writeInt(0);
                else writeNestedParcelable(output, item, 0);

            }
            endFieldHeader(output, startIndex);
        }
    }

    /**
     * When the block is a BaseContinuation, its own create method builds the coroutine. Otherwise
     * a wrapper is chosen by the completion's context: EmptyContextStart for the empty context,
     * ContextStart for any other. Either way no interceptor is applied; intercepted does that
     * step.
     */
    public static final continuations.ContinuationHandle createCoroutineUnintercepted(Function2 block, Object receiver,
            continuations.ContinuationHandle completion) {
        checks.Checks.checkParameterNotNull(block, "<this>");
        checks.Checks.checkParameterNotNull(completion, "completion");
        continuations.ContinuationHandle coroutine;
        if (block instanceof coroutineimpl.BaseContinuation) {
            coroutine = ((coroutineimpl.BaseContinuation) block).create(receiver, completion);
        } else {
            continuations.ContextSet context = completion.getContext();
            coroutine = context == continuations.EmptyContext.INSTANCE
                    ? new startup.EmptyContextStart(completion, block, receiver)
                    : new startup.ContextStart(completion, context, block, receiver);
        }
        return coroutine;
    }

    /**
     * Writes the field id with all upper 16 bits set, which marks the long form whose length
     * follows as a separate int. It then writes a placeholder 0 for that length. The returned
     * position is where the payload starts and must be passed to endFieldHeader. Any bits of
     * fieldId above the low 16 are overwritten by the mask.
     */
    public static int beginFieldHeader(Parcel parcel, int fieldId) {
        parcel.writeInt(fieldId | -65536);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Wraps the exception as a failure value; throwOnFailure and recoverResult recognise this
     * wrapper.
     */
    public static final Object createFailure(Throwable exception) {
        checks.Checks.checkParameterNotNull(exception, "exception");
        return new ResultBox.Failure(exception);
    }

    /**
     * stringA must be as long as stringB or exactly one longer; characters then alternate starting
     * with stringA, e.g. "abc" and "de" give "adbec", and "ab" with "abc" throws.
     */
    public static String interleaveStrings(String stringA, String stringB) {
        int difference = stringA.length() - stringB.length();

        if (difference < 0 || difference > 1)
            throw new IllegalArgumentException("Invalid input received");

        int lengthA = stringA.length();
        int capacity = stringB.length() + lengthA;
        StringBuilder builder = new StringBuilder(capacity);
        for (int i = 0; i < stringA.length(); i++) {
            builder.append(stringA.charAt(i));

            if (stringB.length() > i)
                builder.append(stringB.charAt(i));
        }

        return builder.toString();
    }

    /**
     * The tag is built by transportTag; a format that does not match the variable throws from
     * String.format before anything is logged.
     */
    public static void logDebug(String loggerTag, String format, Object variable) {
        Log.d(transportTag(loggerTag), String.format(format, variable));
    }

    /**
     * The short form packs the length into the upper 16 bits, e.g. fieldId 5 with length 8 becomes
     * 5 | 8 << 16 = 524293. A length of 65535 would fill the upper half with the all-ones
     * long-form marker, so 65535 and above use the long form with a separate length int.
     */
    public static void writeSmallFieldHeader(Parcel parcel, int fieldId, int fieldLength) {
        if (fieldLength >= 65535) {
            parcel.writeInt(fieldId | -65536);
            parcel.writeInt(fieldLength);
            return;
        }
        parcel.writeInt(fieldId | (fieldLength << 16));
    }

    public static void logDebugVarargs(String loggerTag, String format, Object... variables) {
        Log.d(transportTag(loggerTag), String.format(format, variables));
    }

    /**
     * Writes a non-zero placeholder, lets the value write itself, then rewinds to overwrite the
     * placeholder with the byte count the value produced. It finally moves to the end so later
     * writes follow the value. The non-zero placeholder keeps present entries distinct from the 0
     * written for null slots.
     */
    private static void writeNestedParcelable(Parcel parcel, Parcelable value, int parcelableFlags) {
        int headerStart = parcel.dataPosition();
        parcel.writeInt(1);
        int valueStart = parcel.dataPosition();
        value.writeToParcel(parcel, parcelableFlags);
        int valueEnd = parcel.dataPosition();
        parcel.setDataPosition(headerStart);
        parcel.writeInt(valueEnd - valueStart);
        parcel.setDataPosition(valueEnd);
    }

    /**
     * Returns a new handle around a no-op runnable on every call, for callers that must hand back
     * a Disposable but have nothing to cancel.
     */
    public static Disposable emptyHandle() {
        Runnable emptyAction = io.reactivex.internal.functions.Functions.EMPTY_RUNNABLE;
        return new disposables.RunnableHandle(emptyAction);
    }

    /**
     * Steps back 4 bytes to the placeholder written by beginFieldHeader, stores the payload size,
     * and restores the write position. Example: payload start 108 and end 140 write length 32 at
     * position 104.
     */
    public static void endFieldHeader(Parcel parcel, int fieldStartPosition) {
        int endPosition = parcel.dataPosition();
        parcel.setDataPosition(fieldStartPosition - 4);
        parcel.writeInt(endPosition - fieldStartPosition);
        parcel.setDataPosition(endPosition);
    }

    /**
     * Comparing upper-case forms alone misses some characters whose case mappings are not
     * symmetric. The lower-case forms of the upper-cased characters are therefore compared too,
     * and a match under either comparison counts as equal.
     */
    public static final boolean charEquals(char first, char second, boolean ignoreCase) {
        boolean equal = true;
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperFirst = Character.toUpperCase(first);
        char upperSecond = Character.toUpperCase(second);
        return upperFirst != upperSecond && Character.toLowerCase(upperFirst) != Character.toLowerCase(upperSecond)
                ? false : equal;
    }

    // Blends two ARGB colors, interpolating the RGB channels in linear color space
    public static int interpolateColor(float fraction, int startColor, int endColor) {
        if (startColor == endColor) {
            return startColor;
        }
        float startAlpha = (startColor >> 24 & 0xff) / 255.0F;
        float startRed = srgbToLinear((startColor >> 16 & 0xff) / 255.0F);
        float startGreen = srgbToLinear((startColor >> 8 & 0xff) / 255.0F);
        float startBlue = srgbToLinear((startColor & 0xff) / 255.0F);
        float endRed = srgbToLinear((endColor >> 16 & 0xff) / 255.0F);
        float endGreen = srgbToLinear((endColor >> 8 & 0xff) / 255.0F);
        float endBlue = srgbToLinear((endColor & 0xff) / 255.0F);
        float red = linearToSrgb((endRed - startRed) * fraction + startRed) * 255.0F;
        float green = linearToSrgb((endGreen - startGreen) * fraction + startGreen) * 255.0F;
        float blue = linearToSrgb((endBlue - startBlue) * fraction + startBlue) * 255.0F;
        int alpha = Math.round((((endColor >> 24 & 0xff) / 255.0F - startAlpha) * fraction + startAlpha) * 255.0F) << 24;
        return Math.round(red) << 16 | alpha | Math.round(green) << 8 | Math.round(blue);
    }

    /**
     * The argument must be a JavaClassReference; any other implementation fails the cast with
     * ClassCastException.
     */
    public static final Class getJavaClass(kclasses.KotlinClassInfo kotlinClass) {
        checks.Checks.checkParameterNotNull(kotlinClass, "<this>");
        return ((reflection.JavaClassReference) kotlinClass).getJavaClass();
    }

    // Like getJavaClass, but primitive types are mapped to their boxed classes
    public static final Class getJavaObjectType(kclasses.KotlinClassInfo kotlinClass) {
        checks.Checks.checkParameterNotNull(kotlinClass, "<this>");
        Class type = ((reflection.JavaClassReference) kotlinClass).getJavaClass();
        if (!type.isPrimitive()) {
            return type;
        }
        // Each primitive name including void maps to its wrapper, e.g. int.class becomes
        // Integer.class and void.class becomes Void.class.
        switch (type.getName()) {
            case "double":
                type = Double.class;
                break;
            case "int":
                type = Integer.class;
                break;
            case "byte":
                type = Byte.class;
                break;
            case "char":
                type = Character.class;
                break;
            case "long":
                type = Long.class;
                break;
            case "void":
                type = Void.class;
                break;
            case "boolean":
                type = Boolean.class;
                break;
            case "float":
                type = Float.class;
                break;
            case "short":
                type = Short.class;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Lookup is delegated to ClassReflection after the null check.
     */
    public static final kclasses.KotlinClassInfo getKotlinClass(Class javaClass) {
        checks.Checks.checkParameterNotNull(javaClass, "<this>");
        return ClassReflection.getKotlinClass(javaClass);
    }

    /**
     * Builds a path string starting with '$'. Kinds 1 and 2 append a bracketed index, and kinds 3,
     * 4 and 5 append a dot plus the name when it is not null. Any other kind appends nothing.
     * Example: depth 2, kinds {3, 1}, names {"items", null}, indices {0, 4} gives "$.items[4]".
     * Only the first depth entries of each array are read.
     */
    public static String buildTypePath(int depth, int[] kinds, String[] names, int[] indices) {
        StringBuilder sb = new StringBuilder();
        sb.append('$');
        for (int i = 0; i < depth; ++i) {
            switch (kinds[i]) {
                case 1:
                case 2:
                    sb.append('[').append(indices[i]).append(']');
                    break;
                case 3:
                    sb.append('.');
                    if (names[i] != null) {
                        sb.append(names[i]);
                    }
                    break;
                case 4:
                case 5:
                    sb.append('.');
                    if (names[i] != null) {
                        sb.append(names[i]);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Builds the log tag from the "TransportRuntime." prefix and the logger tag, so all three
     * logging helpers here share one tag scheme.
     */
    public static String transportTag(String loggerTag) {
        return android.support.v4.media.a_2.o("TransportRuntime.", loggerTag);
    }

    public static void logInfo(String loggerTag, String message) {
        Log.i(transportTag(loggerTag), message);
    }

    /**
     * Only ContinuationImplementation instances are intercepted; anything else is returned as is.
     * The first call asks the context's Interceptor to wrap the continuation, or uses the
     * continuation itself when there is none. That result is cached in the intercepted field, so
     * later calls return the same object without consulting the interceptor again.
     */
    public static final continuations.ContinuationHandle intercepted(continuations.ContinuationHandle continuation) {
        checks.Checks.checkParameterNotNull(continuation, "<this>");
        coroutineimpl.ContinuationImplementation implementation;
        if (continuation instanceof coroutineimpl.ContinuationImplementation) {
            implementation = (coroutineimpl.ContinuationImplementation) continuation;
        } else {
            implementation = null;
        }
        if (implementation != null) {
            continuation = implementation.intercepted;
            if (continuation == null) {
                continuations.ContextSet coroutineContext = implementation.context;
                checks.Checks.checkNotNull(coroutineContext);
                Interceptor interceptor = coroutineContext.get(Interceptor.Key.INSTANCE);
                if (interceptor == null) {
                    continuation = implementation;
                } else {
                    continuation = interceptor.interceptContinuation(implementation);
                }
                implementation.intercepted = continuation;
            }
        }
        return continuation;
    }

    /**
     * Whitespace-only text counts as non-empty here.
     */
    public static boolean isNullOrEmpty(String input) {
        return input == null || input.length() == 0;
    }

    /**
     * Null and empty input return false before the pattern is run; otherwise the whole string must
     * match Patterns.WEB_URL.
     */
    public static final boolean isValidUrl(String url) {
        return url != null && (url.length() > 0 ? 1 : 0) != 0 && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Combining both checks also covers space characters such as the no-break space, which
     * Character.isWhitespace alone rejects.
     */
    public static final boolean isWhitespace(char character) {
        return Character.isWhitespace(character) || Character.isSpaceChar(character);
    }

    public static final kotlin.Lazy lazy(Function0 initializer) {
        return kotlin.LazyKt.lazy(initializer);
    }

    /**
     * Returns an immutable one-element list.
     */
    public static final List listOf(Object element) {
        List list = Collections.singletonList(element);
        checks.Checks.checkValueNotNull(list, "singletonList(element)");
        return list;
    }

    /**
     * An empty argument array yields the shared EmptyItems list instead of a new list.
     */
    public static final List listOf(Object... elements) {
        checks.Checks.checkParameterNotNull(elements, "elements");
        return elements.length > 0 ? collectionutils.CollectionUtils.asList(elements) : lists.EmptyItems.INSTANCE;
    }

    public static final List listOfNotNull(Object... elements) {
        return collectionutils.CollectionUtils.filterNotNull(elements);
    }

    /**
     * Returns an immutable one-entry map built from the pair's first and second values.
     */
    public static final Map mapOf(kotlin.Pair pair) {
        checks.Checks.checkParameterNotNull(pair, "pair");
        Map map = Collections.singletonMap(pair.getFirst(), pair.getSecond());
        checks.Checks.checkValueNotNull(map, "singletonMap(pair.first, pair.second)");
        return map;
    }

    /**
     * Shifts a negative remainder into range, e.g. -7 with divisor 3 gives remainder -1 and then
     * 2, while 7 gives 1.
     */
    public static final int positiveModulo(int number, int divisor) {
        int remainder = number % divisor;
        return remainder < 0 ? remainder + divisor : remainder;
    }

    /**
     * Both branches return a new mutable ArrayList, so callers can add to it even when no elements
     * were given.
     */
    public static final List mutableListOf(Object... elements) {
        return elements.length == 0 ? new ArrayList<>() : new ArrayList<>(new lists.ArrayCollection(elements, true));
    }

    /**
     * sRGB transfer function: below 0.04045 the curve is linear, above it a 2.4 power. For example
     * 0.5 maps to about 0.214.
     */
    public static float srgbToLinear(float component) {
        return component <= 0.04045F ? component / 12.92F : (float) Math.pow((component + 0.055F) / 1.055F, 2.4000000953674316);
    }

    /**
     * The set is presized with mapCapacity so adding every element needs no rehash. Insertion
     * order is kept and duplicates collapse to one entry.
     */
    public static final Set mutableSetOf(Object... elements) {
        LinkedHashSet set = new LinkedHashSet<>(mapCapacity(elements.length));
        collectionutils.CollectionUtils.toCollection(elements, set);
        return set;
    }

    /**
     * Inverse of srgbToLinear, with 0.0031308 as the linear-segment threshold; feeding one's
     * output into the other returns roughly the starting value.
     */
    public static float linearToSrgb(float component) {
        return component <= 0.0031308F ? component * 12.92F
                : (float) (Math.pow(component, 0.4166666567325592) * 1.0549999475479126 - 0.054999999701976776);
    }

    /**
     * With a core size of 0 and an unbounded queue, the pool starts one thread when work arrives
     * and never more than one. Tasks therefore run one at a time in submission order, and the idle
     * thread exits after 30 seconds.
     */
    public static ExecutorService newIidExecutor() {
        return new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(),
                new com.google.android.gms.common.util.concurrent.NamedThreadFactory("firebase-iid-executor"));
    }

    // Reads the "_data" column (file path) of the first row matched by the query
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        lookup: {
            String path;
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    break lookup;
                }
                path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            } catch (Throwable error) {
                if (cursor != null) {
                    cursor.close();
                }
                throw error;
            }
            cursor.close();
            return path;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * An empty list becomes the shared EmptyItems instance and a one-element list becomes an
     * immutable singleton; longer lists are returned unchanged.
     */
    public static final List optimizeReadOnlyList(List list) {
        int size = list.size();
        if (size != 0) {
            if (size == 1) {
                list = listOf(list.get(0));
            }
        } else {
            list = lists.EmptyItems.INSTANCE;
        }
        return list;
    }

    // Inserts a density suffix before the file extension of the icon url
    public static final String getDensityIconUrl(Context context, String iconUrl) {
        checks.Checks.checkArgumentNotNull(context, "context");
        checks.Checks.checkArgumentNotNull(iconUrl, "iconUrl");
        boolean validUrl = isValidUrl(iconUrl);
        String suffix = "";
        if (!validUrl) {
            return "";
        }
        Resources resources = context.getResources();
        checks.Checks.checkExpressionNotNull(resources, "context.resources");
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int densityDpi = displayMetrics.densityDpi;
        if (densityDpi <= 160) {
            suffix = "-m";
        } else if (densityDpi <= 240) {
            suffix = "-h";
        } else if (densityDpi <= 320) {
            suffix = "-xh";
        } else if (densityDpi <= 480 || densityDpi > 480) {
            suffix = "-xxh";
        }
        // The extension keeps its leading dot, so joining base, suffix and extension puts the
        // suffix just before the dot.
        String extension = iconUrl.substring(StringSearch.lastIndexOf(iconUrl, ".", 0, false, 6));
        checks.Checks.checkValueNotNull(extension, "(this as java.lang.String).substring(startIndex)");
        String baseUrl = iconUrl.substring(0, StringSearch.lastIndexOf(iconUrl, ".", 0, false, 6));
        checks.Checks.checkValueNotNull(baseUrl, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        String densityUrl = baseUrl + suffix + extension;
        AggregatingLogger logger = Logs.logger;
        kotlin.Pair[] details = new kotlin.Pair[2];
        String density = String.valueOf(displayMetrics.densityDpi);
        details[0] = new kotlin.Pair<>("Density", density);
        details[1] = new kotlin.Pair<>("Icon url", densityUrl);
        logger.infoData("Notification", "Notification icon url for this device ", details);
        return densityUrl;
    }

    /**
     * Numbers ending in 11, 12 or 13 always take "th"; others use the last digit, e.g. 112 gives
     * "112th", 21 gives "21st", and 103 gives "103rd".
     */
    public static final String withOrdinalSuffix(int number) {
        String[] suffixes = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        String result;
        switch (number % 100) {
            case 11:
            case 12:
            case 13:
                result = String.valueOf(number) + "th";
                break;
            default:
                result = String.valueOf(number) + suffixes[number % 10];
                break;
        }
        return result;
    }

    /**
     * Returns null when the key is absent, which keeps "not configured" apart from a stored empty
     * string.
     */
    public static final String getSentryDsn(app.internal.BrimevioConfig $this$sentryDsn) {
        checks.Checks.checkArgumentNotNull($this$sentryDsn, "$this$sentryDsn");
        return $this$sentryDsn.has("sentry_dsn") ? $this$sentryDsn.getString("sentry_dsn", "") : null;
    }

    // Parses "key:value" entries separated by commas
    public static Map parseKeyValueMap(String text, String entryName) {
        if (isNullOrEmpty(text)) {
            return Collections.emptyMap();
        }
        String[] entries = text.split(",");
        Map map = new LinkedHashMap<>();
        for (String entry : entries) {
            String[] parts = entry.split(":");
            if (parts.length != 2) {
                throw new IllegalArgumentException("Invalid " + entryName + " entry: " + entry);
            }
            map.put(parts[0], parts[1]);
        }
        return map;
    }

    // Returns the part of the message id after '#', or the whole id if there is none
    public static final String getWrapperId(String messageId) {
        checks.Checks.checkArgumentNotNull(messageId, "messageId");
        int start = StringSearch.indexOf(messageId, '#', 0, false, 6);
        if (start == -1) {
            start = -1;
        } else {
            start++;
        }
        if (start != -1 && start < messageId.length() - 1) {
            messageId = messageId.substring(start);
            checks.Checks.checkValueNotNull(messageId, "(this as java.lang.String).substring(startIndex)");
        } else {
            Logs.logger.warnData("Notification", "Failed to get WrapperId. Passing messageId in case of Debugging");
        }
        return messageId;
    }

    /**
     * Non-numeric text throws NumberFormatException; only null or empty text falls back to the
     * default.
     */
    public static Integer parseIntWithDefault(String text, Integer defaultValue) {
        if (isNullOrEmpty(text)) {
            return defaultValue;
        }
        return Integer.parseInt(text);
    }

    /**
     * Maps each button to its id in order, substituting "Button#" plus its position when the id is
     * null, e.g. the third button without an id becomes "Button#2". A negative index can only come
     * from int overflow after more than Integer.MAX_VALUE items, which throws.
     */
    public static final List getButtonIds(List buttons) {
        checks.Checks.checkArgumentNotNull(buttons, "buttons");
        ArrayList list = new ArrayList<>(collectionutils.CollectionUtils.sizeOrDefault(buttons, 10));
        Iterator iterator = buttons.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Object item = iterator.next();
            int nextIndex = index + 1;
            if (index < 0) {
                throwIndexOverflow();
                throw null;
            }
            String buttonId = ((NotificationButton) item).a;
            if (buttonId == null) {
                buttonId = "Button#" + index;
            }
            list.add(buttonId);
            index = nextIndex;
        }
        return list;
    }

    /**
     * Parses as long despite the method name; non-numeric text throws NumberFormatException.
     */
    public static Long parseIntegerWithDefault(String text, Long defaultValue) {
        if (isNullOrEmpty(text)) {
            return defaultValue;
        }
        return Long.parseLong(text);
    }

    // A step specific timeout wins over the general one; otherwise a default per step is used
    public static final TimeSpan getNotificationBuildStepTimeout(app.internal.BrimevioConfig $this$notificationBuildStepTimeout, NotificationField step) {
        checks.Checks.checkArgumentNotNull($this$notificationBuildStepTimeout, "$this$notificationBuildStepTimeout");
        Number number = $this$notificationBuildStepTimeout.getLong("notif_build_step_timeout_"
                + $this$notificationBuildStepTimeout.moshi.adapter(NotificationField.class).toJson(step), -1L);
        long longValue = number.longValue();
        int falseValue = 0;
        TimeSpan timeout = null;
        // The -1 default, or any negative stored value, counts as unset and moves on to the
        // general key.
        if ((longValue >= 0L ? 1 : 0) == 0) {
            number = null;
        }
        if (number != null) {
            timeout = checks.Checks.millis(number.longValue());
        } else {
            Number generalTimeout = $this$notificationBuildStepTimeout.getLong("notif_build_step_timeout", -1L);
            if ((generalTimeout.longValue() >= 0L ? 1 : falseValue) == 0) {
                generalTimeout = null;
            }
            if (generalTimeout != null) {
                timeout = checks.Checks.millis(generalTimeout.longValue());
            }
        }
        // When neither key holds a value, the step with ordinal 0 gets 35 seconds and every other
        // step 20 seconds. Reordering NotificationField changes which step gets the longer default.
        if (timeout == null) {
            if (step.ordinal() != 0) {
                timeout = checks.Checks.seconds(20L);
            } else {
                timeout = checks.Checks.seconds(35L);
            }
        }
        return timeout;
    }

    // Finds the emoji metadata table inside the font's "meta" table
    public static emoji.EmojiMetadata readMetadata(ByteBuffer buffer) throws IOException {
        ByteBuffer reader = buffer.duplicate();
        reader.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) reader).position(reader.position() + 4);
        int tableCount = reader.getShort() & 0xffff;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        ((Buffer) reader).position(reader.position() + 6);
        int entry = 0;
        int table = 0;
        long metaOffset;
        // Scans table records until the "meta" tag is found; when every record has been read
        // without a match, metaOffset becomes -1 to signal absence.
        while (true) {
            if (table >= tableCount) {
                metaOffset = -1L;
                break;
            }
            int tag = reader.getInt();
            ((Buffer) reader).position(reader.position() + 4);
            metaOffset = reader.getInt() & 0xffffffffL;
            ((Buffer) reader).position(reader.position() + 4);
            // "meta" table tag
            if (1835365473 == tag) {
                break;
            }
            table++;
        }
        // Inside the meta table, skips its 12-byte header prefix before the entry count. Each
        // entry then holds a tag, an offset relative to the meta table start, and a length that is
        // read and ignored.
        if (metaOffset != -1L) {
            int skip = (int) (metaOffset - reader.position());
            ((Buffer) reader).position(reader.position() + skip);
            ((Buffer) reader).position(reader.position() + 12);
            long entryCount = reader.getInt() & 0xffffffffL;
            while (entry < entryCount) {
                int tag = reader.getInt();
                long dataOffset = reader.getInt() & 0xffffffffL;
                reader.getInt();
                // "Emji" or "emji" entry tag
                if (1164798569 != tag && 1701669481 != tag) {
                    entry++;
                    continue;
                }
                ((Buffer) reader).position((int) (dataOffset + metaOffset));
                // The emoji data itself is little-endian and starts with a root offset relative to
                // its own start, so byte order is switched before reading it.
                emoji.EmojiMetadata metadata = new emoji.EmojiMetadata();
                reader.order(ByteOrder.LITTLE_ENDIAN);
                int rootOffset = reader.getInt(reader.position());
                metadata.initialize(reader.position() + rootOffset, reader);
                return metadata;
            }
        }
        throw new IOException("Cannot read metadata.");
    }

    /**
     * Badges are applied only below API 26 and only when notifications are enabled. A missing
     * ShortcutBadger library surfaces as NoClassDefFoundError, which is caught and logged instead
     * of crashing.
     */
    public static final void setBadge(Context context, int count) {
        checks.Checks.checkArgumentNotNull(context, "context");
        if (Build.VERSION.SDK_INT < 26 && NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            try {
                ShortcutBadger.applyCount(context, count);
            } catch (NoClassDefFoundError error) {
                Logs.logger.warnData("Notification", "Failed to set badge. ShortcutBadger not found class path");
                Log.w("Brimevio",
                        "Failed to set badge to the app launcher icon.\nIf you want the badge to be set, please Make sure that ShortcutBadge library is imported.\nVisit https://github.com/leolin310148/ShortcutBadger for more information.\nOtherwise, you can ignore this message.");
            }
        }
    }

    /**
     * Turns a stored FailedState back into a failure value carrying its cause; any other state is
     * returned unchanged.
     */
    public static final Object recoverResult(Object state, continuations.ContinuationHandle continuation) {
        return state instanceof FailedState ? createFailure(((FailedState) state).cause) : state;
    }

    /**
     * A result of 0 is ConnectionResult.SUCCESS, so any other status, such as missing or outdated
     * services, gives false.
     */
    public static final boolean isGooglePlayServicesAvailable(Context context) {
        checks.Checks.checkArgumentNotNull(context, "context");
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0;
    }

    // Resumes the delegate with the task's result, restoring the thread context when undispatched
    public static final void resume(coroutines.QueuedTask task, continuations.ContinuationHandle delegate, boolean undispatched) {
        Object state = task.takeState();
        Throwable exception = task.getExceptionalResult(state);
        Object result;
        if (exception != null) {
            result = createFailure(exception);
        } else {
            result = task.getSuccessfulResult(state);
        }
        if (undispatched) {
            dispatch.DispatchedStep step = (dispatch.DispatchedStep) delegate;
            continuations.ContinuationHandle continuation = step.continuation;
            Object countOrElement = step.countOrElement;
            continuations.ContextSet coroutineContext = continuation.getContext();
            Object oldValue = dispatch.ThreadContexts.update(coroutineContext, countOrElement);
            UndispatchedCoroutine undispatchedCompletion;
            if (oldValue != dispatch.ThreadContexts.NO_ELEMENTS) {
                undispatchedCompletion = coroutines.ContextUpdates.updateUndispatchedCompletion(continuation, coroutineContext, oldValue);
            } else {
                undispatchedCompletion = null;
            }
            try {
                step.continuation.resumeWith(result);
            } finally {
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    dispatch.ThreadContexts.restore(coroutineContext, oldValue);
                }
            }
        } else {
            delegate.resumeWith(result);
        }
    }

    /**
     * Skips the case where both arguments are the same object, so a throwable is never recorded as
     * suppressed by itself.
     */
    public static final void addSuppressed(Throwable target, Throwable exception) {
        checks.Checks.checkParameterNotNull(target, "<this>");
        checks.Checks.checkParameterNotNull(exception, "exception");
        if (target != exception) {
            platform.PlatformSupport.INSTANCE.addSuppressed(target, exception);
        }
    }

    /**
     * Rounds up to a power of two, e.g. 5 gives 8 because 4 has 29 leading zeros and 1 << 3 = 8.
     * An exact power such as 8 stays 8, and 1 gives 1.
     */
    public static int nextPowerOfTwo(int number) {
        return 1 << (32 - Integer.numberOfLeadingZeros(number - 1));
    }

    /**
     * A stored value other than Integer.MIN_VALUE takes precedence. Without one, the environment
     * mapping decides: cases 1 and 4 give no interval, case 2 six days and case 3 fourteen days.
     * Fourteen days is 1,209,600,000 ms, which still fits in an int. Only positive values produce
     * an interval, so 0 or a negative stored value yields null.
     */
    public static final TimeSpan getSentryReportInterval(app.internal.BrimevioConfig $this$sentryReportInterval) {
        checks.Checks.checkArgumentNotNull($this$sentryReportInterval, "$this$sentryReportInterval");
        Number number = $this$sentryReportInterval.getInteger("sentry_report_interval", Integer.MIN_VALUE);
        int isSet = number.intValue() != Integer.MIN_VALUE ? 1 : 0;
        TimeSpan interval = null;
        if (isSet == 0) {
            number = null;
        }
        if (number == null) {
            // Without a configured value the interval depends on the build environment
            base.Environment environment = base.Environment.STABLE;
            switch (sentry.SentryMappings.ENVIRONMENT[environment.ordinal()]) {
                case 1:
                case 4:
                    number = null;
                    break;
                case 2:
                    number = (int) checks.Checks.days(6L).toMillis();
                    break;
                case 3:
                    number = (int) checks.Checks.days(14L).toMillis();
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
        }
        if (number != null) {
            int intValue = number.intValue();
            if (intValue > 0) {
                interval = checks.Checks.millis(intValue);
            }
        }
        return interval;
    }

    /**
     * Returns false instead of throwing when the JVM is already shutting down; any other
     * IllegalStateException is rethrown.
     */
    public static boolean removeShutdownHook(Thread thread) {
        try {
            return Runtime.getRuntime().removeShutdownHook(thread);
        } catch (IllegalStateException error) {
            if (!error.getMessage().equals("Shutdown in progress")) {
                throw error;
            }
            return false;
        }
    }

    // Formats bytes as colon separated hex characters
    public static final String toFingerprint(byte[] bytes) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] hexChars = new char[bytes.length * 2];
        int length = bytes.length;
        int position = 0;
        for (int i = 0; i < length; i++) {
            int value = bytes[i] & 0xff;
            int offset = i * 2;
            hexChars[offset] = hexDigits[value >>> 4];
            hexChars[offset + 1] = hexDigits[value & 0xf];
        }
        String hex = new String(hexChars);
        StringBuilder builder = new StringBuilder();
        int hexLength = hex.length();
        for (; position < hexLength; position++) {
            if (position % 2 == 0 && position != 0) {
                char charAt = hex.charAt(position);
                builder.append(":");
                builder.append(charAt);
            } else {
                builder.append(hex.charAt(position));
            }
        }
        String fingerprint = builder.toString();
        checks.Checks.checkExpressionNotNull(fingerprint, "hashBuilder.toString()");
        return fingerprint;
    }

    /**
     * Returns an immutable one-element set.
     */
    public static final Set setOf(Object element) {
        Set set = Collections.singleton(element);
        checks.Checks.checkValueNotNull(set, "singleton(element)");
        return set;
    }

    /**
     * Tri-state result: null when the key is absent, otherwise the stored flag.
     */
    public static final Boolean isSentryEnabled(app.internal.BrimevioConfig $this$isSentryEnabled) {
        checks.Checks.checkArgumentNotNull($this$isSentryEnabled, "$this$isSentryEnabled");
        return $this$isSentryEnabled.has("sentry_enabled")
                ? Boolean.valueOf($this$isSentryEnabled.getBoolean("sentry_enabled", false)) : null;
    }

    /**
     * Rethrows only VirtualMachineError, ThreadDeath and LinkageError; any other throwable returns
     * normally so the caller can handle it.
     */
    public static void rethrowFatal(Throwable throwable) {
        if (throwable instanceof VirtualMachineError)
            throw (VirtualMachineError) throwable;

        if (throwable instanceof ThreadDeath)
            throw (ThreadDeath) throwable;

        if (throwable instanceof LinkageError)
            throw (LinkageError) throwable;
    }

    /**
     * The message is turned into text with String.valueOf only on failure, avoiding string
     * building on the success path.
     */
    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression)
            throw new IllegalArgumentException(String.valueOf(errorMessage));
    }

    /**
     * Always throws. It is declared void, so callers such as getButtonIds follow it with throw
     * null to end the path for the compiler.
     */
    public static final void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    /**
     * Like requireNonNegative but throws without a message.
     */
    public static int requireNonNegativeInt(int number) {
        if (number < 0)
            throw new IllegalArgumentException();

        return number;
    }

    /**
     * A failure value rethrows its stored exception through sneakyThrow, which lets checked
     * exceptions escape without a throws clause. Any other value returns normally.
     */
    public static final void throwOnFailure(Object result) {
        try {
            if (result instanceof ResultBox.Failure) {
                throw ((ResultBox.Failure) result).exception;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object apply(Object value) {
        Cursor cursor = (Cursor) value;
        com.google.android.datatransport.Encoding storeEncoding = EventStore.ENCODING;
        ArrayList list = new ArrayList<>();
        while (cursor.moveToNext()) {
            events.EventContext.Builder builder = events.EventContext.builder();
            builder.setBackendName(cursor.getString(1));
            builder.setPriority(com.google.android.datatransport.runtime.util.PriorityMapping.valueOf(cursor.getInt(2)));
            String encodedExtras = cursor.getString(3);
            byte[] extras = encodedExtras == null ? null : Base64.decode(encodedExtras, 0);
            events.EventContextValue.Builder valueBuilder = (events.EventContextValue.Builder) builder;
            valueBuilder.extras = extras;
            list.add(valueBuilder.build());
        }
        return list;
    }

    @Override
    public void accept(Object client, Object completionSource) {
        LocationClient locationClient = (LocationClient) client;
        TaskSource source = (TaskSource) completionSource;
        LocationEngine engine = locationClient.engine;
        engine.serviceBroker.client.checkConnected();
        LocationAvailability availability = engine.serviceBroker.getService().getLocationAvailability(engine.context.getPackageName());
        source.task.setResult(availability);
    }

    @Override
    public Object then(com.google.android.gms.tasks.Task task) throws IOException {
        int messageCount = rpc.RpcClient.messageCount;
        if (task.isSuccessful()) {
            return (Bundle) task.getResult();
        }
        if (Log.isLoggable("Rpc", 3)) {
            String error = String.valueOf(task.getException());
            int capacity = error.length() + 22;
            Log.d("Rpc", new StringBuilder(capacity).append("Error making request: ").append(error).toString());
        }
        throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
    }

    @Override
    public void accept(Object value) {
        Throwable error = (Throwable) value;
        Logs.logger.errorCauseOnly("FCM", error);
    }

    @Override
    public Object create(com.google.firebase.components.ComponentContainer container) {
        return new contextual.ContextService(container.get(Context.class));
    }

    @Override
    public boolean test(Object value) {
        Boolean flag = (Boolean) value;
        checks.Checks.checkArgumentNotNull(flag, "it");
        return flag;
    }

    @Override
    public Object get() {
        List<eventstore.SchemaManager.Migration> migrations = eventstore.SchemaManager.MIGRATIONS;
        return 3;
    }

    // Reads a color given as [r, g, b, a] with components either in 0..1 or 0..255
    @Override
    public Object parse(json.JsonInput reader, float scale) throws json.JsonInputException {
        int token = reader.peek();
        int isArray = 1;
        if (token != 1) {
            isArray = 0;
        }
        if (isArray != 0) {
            reader.beginArray();
        }
        double red = reader.nextDouble();
        double green = reader.nextDouble();
        double blue = reader.nextDouble();
        double alpha = reader.nextDouble();
        if (isArray != 0) {
            reader.endArray();
        }
        if (red <= 1.0 && green <= 1.0 && blue <= 1.0) {
            red *= 255.0;
            green *= 255.0;
            blue *= 255.0;
            if (alpha <= 1.0) {
                alpha *= 255.0;
            }
        }
        return Color.argb((int) alpha, (int) red, (int) green, (int) blue);
    }

    /**
     * Both parameterised constructors ignore their arguments, producing an object identical to one
     * from the no-argument constructor.
     */
    public BrimevioUtils(int first, int second, String[] names, checks.Checks[] checkers) {}

    public BrimevioUtils(int first, int second, int third, int[] values, String[] names, int fourth, int fifth) {}

    /**
     * Only kinds 1 and 2 pass, the same kinds that buildTypePath renders as bracketed indices.
     */
    public static final boolean isValidKind(int kind) {
        return kind == 1 || kind == 2;
    }

    // Capacity for a hash map that holds the expected number of entries without resizing
    public static final int mapCapacity(int expectedSize) {
        if (expectedSize >= 0) {
            if (expectedSize < 3) {
                expectedSize++;
            } else if (expectedSize < 1073741824) {
                expectedSize = (int) (expectedSize / 0.75F + 1.0F);
            } else {
                expectedSize = Integer.MAX_VALUE;
            }
        }
        return expectedSize;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void reset() {}

    /**
     * Animation callbacks do nothing, so this instance serves as a listener that ignores start,
     * end and cancel.
     */
    @Override
    public void onAnimationStart(View view) {}

    @Override
    public void onAnimationEnd(View view) {}

    @Override
    public void onAnimationCancel(View view) {}

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
