// Stand-in for Forge: posted for each HUD element before it is drawn.
package net.minecraftforge.client.event;

public class RenderGameOverlayEvent {
    public enum ElementType {
        ALL, DEBUG
    }

    private final ElementType type;

    public RenderGameOverlayEvent(ElementType type) {
        this.type = type;
    }

    public ElementType getType() {
        return type;
    }

    public static class Pre extends RenderGameOverlayEvent {
        public Pre(ElementType type) {
            super(type);
        }
    }
}
