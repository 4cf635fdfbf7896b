// Stand-in for MCA's Config: the client options the mod reads.
package net.conczin.mca;

public final class Config {
    private static final Config INSTANCE = new Config();
    public boolean showNameTags = true;

    public static Config getInstance() {
        return INSTANCE;
    }
}
