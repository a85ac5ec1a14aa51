package unnamed;

public interface GestureDelegate {
    void onPanelAction(int actionCode);
}
