package unnamed;

/**
     * TouchState
     * The purpose of these states is to disable other parts of this View when
     * we are animating or performing an action on the view.
     *
     * This is similar to the concept of a State Machine.
     *
     */
    public enum TouchState {
        /**
         * Only NONE, DRAG and FLING allow dragging in TouchListener.
         */
        NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM
    }
