package gui;

/**
 * Callback that hands one value to a listener, such as the import data once complete.
 */
public interface INotifyWithData<OUTPUT> {

    /**
     * This is function which is called by another.
     * @param output data from parent which I need
     */
    void notifyWithData(OUTPUT output);
}
