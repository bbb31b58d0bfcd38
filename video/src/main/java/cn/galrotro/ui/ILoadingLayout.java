package cn.galrotro.ui;

/**
 * The owner pushes state changes and pull progress to a loading layout and reads its content size.
 */
public interface ILoadingLayout {



    /**
     * New code should use REFRESHING for an active load, since LOADING is deprecated; NO_MORE_DATA
     * marks that nothing further can load.
     */
    enum State {
        /**
         * Default
         */
        NONE,
        /**
         * When the UI is in a state which means that the user is not Pulling
         */
        RESET,

        /**
         * When the UI is currently Pulling by the user, but has not been pulled far enough so that it refreshes when
         * released.
         */
        PULL_TO_REFRESH,

        /**
         * When the UI is Pulling by the user, and <strong>has</strong> been pulled far enough so that it will refresh
         * when released.
         */
        RELEASE_TO_REFRESH,

        /**
         * When the UI is currently refreshing, caused by a pull gesture.
         */
        REFRESHING,

        /**
         * When the UI is currently loading.
         *
         * @deprecated Use {@link #REFRESHING} instead.
         */
        @Deprecated
        LOADING,
        
        /**
         * When the item was load over!
         */
        NO_MORE_DATA;
    }

    public void setState(State state);
    
    public State getState();
    
    public int getContentSize();

    public void onPull(float scaleOfLayout);
}
