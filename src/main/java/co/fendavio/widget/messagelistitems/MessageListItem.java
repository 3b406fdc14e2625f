/*
 * Abstract base for rows in a message list. Constructors run init, which caches padding values and
 * the screen width; inflation then runs onFinishInflate, which looks up child views; bind then
 * fills the row for one item. Subclass bind methods call bindBodyAndUri, optionally
 * bindNonOwnerIcon, and setupTouchArea, which attaches a touch listener tied to this row. Swipe
 * state lives in private fields that outside listener classes reach through static accessors.
 * Static wrappers also forward to the protected hooks, so those classes can ask for swipe text,
 * report a swipe, get animation listeners or dispatch clicks.
 */
package co.fendavio.widget.messagelistitems;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.interfaces.ItemInteractionListener;
import co.fendavio.model.Contact;
import co.fendavio.model.MessageItem;
import co.fendavio.util.IonTransform;
import co.fendavio.widget.AttachmentsWidget;
import co.fendavio.widget.MessageBubbleLayout;

import com.crashlytics.android.Crashlytics;
import com.koushikdutta.ion.Ion;

import unnamed.SenderPhotoClickListener;
import unnamed.SenderInitialsClickListener;
import unnamed.MessageLongClickRunnable;
import unnamed.MessageSwipeTouchListener;

public abstract class MessageListItem extends RelativeLayout {
    protected static final String TAG = "OST_MessageListItem";

    /**
     * Milliseconds added to a message's date. SentMessageListItem animates a bubble as just sent
     * while the current time is within these 4000 ms, or 4 s, of that date.
     */
    public static final int SENT_FADE_TIME = 4000;

    /**
     * Set in init and used by subclasses for resources, content resolvers and toasts.
     */
    public Context context;
    /**
     * These view fields stay null on DeletedMessageListItem, because onFinishInflate skips its
     * lookups for that class.
     */
    public AttachmentsWidget mAttachmentsWidget;
    public TextView mDateTextView;
    protected TextView mSubject;
    protected MessageBubbleLayout mBubbleLayout;
    protected View mWrapper;
    protected View mSwipeableView;

    /**
     * Looked up only for ReceivedMessageListItem; bindNonOwnerIcon depends on them being non-null.
     */
    protected ImageView mUserIcon;
    protected TextView mUserNoIcon;
    /**
     * Static, so the values are shared by all rows. A value of 0 means not yet loaded, and the
     * first init that sees 0 fills it from a dimension resource in pixels.
     */
    protected static int topPadding = 0;
    protected static int topPaddingSmall = 0;
    /**
     * Called each time a recycled row is shown for an item, so implementations must reset any view
     * state an earlier item may have left.
     */
    public abstract void bind(MessageItem item, ItemInteractionListener listener);

    //Touch and animation params
    private final int swipeDistance = (int) getResources().getDimension(R.dimen.padding_21dp);
    /**
     * Field initializers run after the RelativeLayout constructor returns, so getResources is
     * already usable here. Both values are in pixels.
     */
    private final int swipeThreshold = (int) getResources().getDimension(R.dimen.padding_80dp);
    private final int animationDuration = 800;
    /**
     * Gesture flags written and read only through the static accessors below.
     */
    private boolean swiping;
    private boolean swipeLocked;
    private View leftBackground;
    private View rightBackground;
    /**
     * Default display width in pixels, filled by init.
     */
    public int screenWidth;


    /**
     * Start and current pointer coordinates of the current gesture, recorded through the
     * accessors.
     */
    private float swipeStartRawY;
    private float swipeStartX;
    private float swipeCurrentX;
    private float swipeStartRawX;
    private float swipeCurrentRawY;
    private float swipeCurrentRawX;


    /**
     * Labels for the two swipe directions; rows that cannot swipe return null.
     */
    protected abstract String leftToRightSwipeText();
    protected abstract String rightToLeftSwipeText();


    /**
     * timeAfterPost is forwarded unchanged; PendingMessageListItem passes it to its analytics
     * event.
     */
    protected abstract void swipedLeftToRight(long timeAfterPost);
    protected abstract void swipedRightToLeft(long timeAfterPost);
    protected abstract Animator.AnimatorListener animationFinishedLeftToRight();
    protected abstract Animator.AnimatorListener animationFinishedRightToLeft();
    protected abstract void messageViewClicked();
    protected abstract void messageViewLongClicked();
    protected abstract boolean canItemBeSwiped();

    // Static accessors for the touch listener classes.
    public static boolean isSwiping(MessageListItem i) {return i.swiping;}
    public static void setSwiping(MessageListItem i, boolean b) {i.swiping = b;}
    public static boolean isSwipeLocked(MessageListItem i) {return i.swipeLocked;}
    public static void setSwipeLocked(MessageListItem i, boolean b) {i.swipeLocked = b;}
    public static View getLeftBackground(MessageListItem i) {return i.leftBackground;}
    public static void setLeftBackground(MessageListItem i, View v) {i.leftBackground = v;}
    public static View getRightBackground(MessageListItem i) {return i.rightBackground;}
    public static void setRightBackground(MessageListItem i, View v) {i.rightBackground = v;}
    public static float getSwipeStartX(MessageListItem i) {return i.swipeStartX;}
    public static void setSwipeStartX(MessageListItem i, float f) {i.swipeStartX = f;}
    public static float getSwipeCurrentX(MessageListItem i) {return i.swipeCurrentX;}
    public static void setSwipeCurrentX(MessageListItem i, float f) {i.swipeCurrentX = f;}
    public static float getSwipeStartRawX(MessageListItem i) {return i.swipeStartRawX;}
    public static void setSwipeStartRawX(MessageListItem i, float f) {i.swipeStartRawX = f;}
    public static float getSwipeStartRawY(MessageListItem i) {return i.swipeStartRawY;}
    public static void setSwipeStartRawY(MessageListItem i, float f) {i.swipeStartRawY = f;}
    public static float getSwipeCurrentRawY(MessageListItem i) {return i.swipeCurrentRawY;}
    public static void setSwipeCurrentRawY(MessageListItem i, float f) {i.swipeCurrentRawY = f;}
    public static float getSwipeCurrentRawX(MessageListItem i) {return i.swipeCurrentRawX;}
    public static void setSwipeCurrentRawX(MessageListItem i, float f) {i.swipeCurrentRawX = f;}
    public static int getSwipeDistance(MessageListItem i) {return i.swipeDistance;}
    public static int getSwipeThreshold(MessageListItem i) {return i.swipeThreshold;}
    /**
     * These wrappers call the instance methods, so normal dispatch runs the subclass override.
     */
    public static boolean canItemBeSwiped(MessageListItem i) {return i.canItemBeSwiped();}
    public static String leftToRightSwipeText(MessageListItem i) {return i.leftToRightSwipeText();}
    public static String rightToLeftSwipeText(MessageListItem i) {return i.rightToLeftSwipeText();}
    public static void swipedLeftToRight(MessageListItem i, long time) {i.swipedLeftToRight(time);}
    public static void swipedRightToLeft(MessageListItem i, long time) {i.swipedRightToLeft(time);}
    public static Animator.AnimatorListener animationFinishedLeftToRight(MessageListItem i) {return i.animationFinishedLeftToRight();}
    public static Animator.AnimatorListener animationFinishedRightToLeft(MessageListItem i) {return i.animationFinishedRightToLeft();}
    public static void messageViewClicked(MessageListItem i) {i.messageViewClicked();}
    public static void messageViewLongClicked(MessageListItem i) {i.messageViewLongClicked();}

    /**
     * Created during field initialization, so it is bound to the Looper of the thread that builds
     * the view.
     */
    public final Handler handler = new Handler();
    /**
     * Built with this before any constructor body runs, so the runnable must not use fields that
     * init sets until later.
     */
    public Runnable longClickRunnable = new MessageLongClickRunnable(this);

    /**
     * Every constructor calls init after super, so context and screenWidth are set before
     * inflation finishes.
     */
    public MessageListItem(Context context) {
        super(context);
        init(context);
    }

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        this.context = context;
        // The 0 check loads each shared padding once per process instead of once per row.
        if(topPadding == 0) {
            topPadding = (int) context.getResources().getDimension(R.dimen.padding_47dp);
        }
        if(topPaddingSmall == 0) {
            topPaddingSmall = (int) context.getResources().getDimension(R.dimen.padding_7dp);
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize fills the Point in pixels; only the x component is kept.
        display.getSize(size);
        screenWidth = size.x;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Deleted rows skip every lookup, so base methods that touch these views must not run on a
        // deleted row.
        if(!(this instanceof DeletedMessageListItem)) {
            mDateTextView = (TextView)findViewById(R.id.text_view_date);
            mAttachmentsWidget = (AttachmentsWidget) findViewById(R.id.attachmentWidget);
            mSubject = (TextView) findViewById(R.id.textViewSubject);
            // Bold is applied once at inflation rather than on every bind.
            mSubject.setTypeface(null, Typeface.BOLD);
            mBubbleLayout = (MessageBubbleLayout) findViewById(R.id.messageBubble);

            mWrapper = findViewById(R.id.messageListItemWrapper);
            mSwipeableView = findViewById(R.id.messageMainContent);

            if(this instanceof ReceivedMessageListItem) {
                mUserIcon = (ImageView) findViewById(R.id.userCircle);
                mUserNoIcon = (TextView) findViewById(R.id.userNoCircle);
            }
        }

    }

    public void bindBodyAndUri(MessageItem item, boolean isSentMessage) {
        // The boolean tells the attachments widget whether the message is outgoing.
        mAttachmentsWidget.setup(item.mItems, isSentMessage, false);
        // The subject is hidden when empty or equal to no subject in any letter case, so No
        // Subject is also hidden.
        if (!TextUtils.isEmpty(item.mSubject) && !item.mSubject.equalsIgnoreCase("no subject")) {
            mSubject.setVisibility(VISIBLE);
            mSubject.setText(item.mSubject);
            try {
                // Linkify failures are swallowed, and the subject stays visible as plain text.
                Linkify.addLinks(mSubject, Linkify.ALL);
            } catch (Exception e) {
                /* ignored */
            }
        } else {
            mSubject.setVisibility(GONE);
        }
    }

    protected void bindNonOwnerIcon(MessageItem item) {
        // Listeners are cleared first because a recycled row may still hold one from an earlier
        // contact.
        mUserIcon.setOnClickListener(null);
        mUserNoIcon.setOnClickListener(null);
        if (!TextUtils.isEmpty(item.mAddress)) {
            // An address equal to the no_address string shows the unknown-contact circle and skips
            // the contact lookup.
            if (item.mAddress.equals(context.getString(R.string.no_address))) {
                mUserIcon.setVisibility(VISIBLE);
                mUserNoIcon.setVisibility(GONE);
                mUserIcon.setImageResource(R.drawable.unknown_contact_circle);
            } else {
                final Contact cardContact = Contact.get(context, item.mAddress);
                if (cardContact != null) {
                    if (!TextUtils.isEmpty(cardContact.getPhotoUri())) {
                        mUserIcon.setVisibility(VISIBLE);
                        mUserNoIcon.setVisibility(GONE);
                        // Ion loads the photo asynchronously into a circular crop, showing the
                        // placeholder drawable until it finishes and the error drawable if it
                        // fails.
                        Ion.with(mUserIcon)
                                .transform(IonTransform.getCircleTransform())
                                .placeholder(R.drawable.data_status_icon)
                                .error(R.drawable.data_status_icon)
                                .load(cardContact.getPhotoUri());
                        mUserIcon.setOnClickListener(
                                new SenderPhotoClickListener(this, cardContact));
                    } else {
                        String addressText;
                        mUserIcon.setVisibility(GONE);
                        // Initials are the first character in upper case plus the second in lower
                        // case. For example, ab cd gives Ab, and a one-character name gives one
                        // letter.
                        try {
                            if (!TextUtils.isEmpty(cardContact.getNameDisplay())
                                    && cardContact.getNameDisplay().length() > 0) {
                                addressText = cardContact.getNameDisplay()
                                        .substring(0, 1).toUpperCase();
                                if (cardContact.getNameDisplay().length() > 1) {
                                    addressText += cardContact.getNameDisplay()
                                            .substring(1, 2).toLowerCase();
                                }

                            } else if (!TextUtils.isEmpty(cardContact.getNameDisplay())
                                    && cardContact.getNameDisplay().length() > 0) {
                                addressText = cardContact.getNameDisplay()
                                        .substring(0, 1).toUpperCase();
                                if (cardContact.getNameDisplay().length() > 1) {
                                    addressText += cardContact.getNameDisplay()
                                            .substring(1, 2).toLowerCase();
                                }
                            } else {
                                // With no display name, the address supplies the initials; for
                                // example, +15551234 gives +1.
                                addressText = item.mAddress.substring(0, 1).toUpperCase();
                                if (item.mAddress.length() > 1) {
                                    addressText += item.mAddress.substring(1, 2).toLowerCase();
                                }
                            }
                            // Trim drops whitespace a second character may add, so a name such as
                            // J x gives J.
                            addressText = addressText.trim();
                        } catch (Exception e) {
                            // Any exception is reported to Crashlytics, and the initials view is
                            // left blank instead of crashing the list.
                            Crashlytics.logException(e);
                            addressText = "";
                        }
                        mUserNoIcon.setText(addressText);
                        mUserNoIcon.setVisibility(VISIBLE);
                        mUserNoIcon.setOnClickListener(new SenderInitialsClickListener(
                                this, cardContact));
                    }

                } else {
                    // An unknown contact, like an empty address below, shows a blank initials view
                    // with no click action.
                    mUserIcon.setVisibility(GONE);
                    mUserNoIcon.setText("");
                    mUserNoIcon.setVisibility(VISIBLE);
                    mUserNoIcon.setOnClickListener(null);
                }
            }

        } else {
            mUserIcon.setVisibility(GONE);
            mUserNoIcon.setText("");
            mUserNoIcon.setVisibility(VISIBLE);
            mUserNoIcon.setOnClickListener(null);
        }
    }

    protected void setupTouchArea(MessageItem item) {
        // Each bind replaces the previous touch listener with one tied to the current item.
        setOnTouchListener(new MessageSwipeTouchListener(this, item));
    }
}
