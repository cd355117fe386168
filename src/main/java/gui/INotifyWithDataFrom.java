package gui;

/**
 * Like INotifyWithData, but also passes the sender so the receiver can tell callers apart.
 */
public interface INotifyWithDataFrom<DATA, FROM> {

    /**
     * This is function which is called by another.
     * @param data data from parent which I need
     * @param from the source from which comes the delivery
     */
    void notifyWithDataFrom(DATA data, FROM from);
}
