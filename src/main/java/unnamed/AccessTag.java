package unnamed;

/**
 * Marker type that only selects the public constructor of a helper (TouchListener,
 * GestureListener, ScaleListener, KeyboardPopupPagerAdapter). It carries nothing; null is passed.
 */
public class AccessTag {
}
