package unnamed;

import android.widget.ImageView;

import co.fendavio.widget.TouchImageView;

/**
     * SavedState
     *
     * Holds a scale, a focus point and a scale type for a TouchImageView.
     *
     */
    public class SavedState {
        final TouchImageView view;
        public float scale;
        public float focusX;
        public float focusY;
        public ImageView.ScaleType scaleType;

        /**
         * Plain holder. The fields are public and mutable, and the view reference is kept but not
         * read here.
         */
        public SavedState(TouchImageView touchImageView, float scale, float focusX, float focusY, ImageView.ScaleType scaleType) {
            this.view = touchImageView;
            this.scale = scale;
            this.focusX = focusX;
            this.focusY = focusY;
            this.scaleType = scaleType;
        }
    }
