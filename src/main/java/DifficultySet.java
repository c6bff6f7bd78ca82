/*
 * Reads one 200-byte record of 50 ints from the diff.dat resource and turns chosen counts into
 * three lookup tables of 20 slots each. loadSet picks the record by set number and then calls
 * buildGroups, and the accessors read or overwrite single counts afterwards. Each table gets one
 * entry per full 5 in a count. The counts feeding a table must therefore, after dividing, sum to
 * 20 or fewer.
 */
import java.io.InputStream;

public final class DifficultySet {

    public GameLoop game;
    public int[] counts;
    public byte[] rawData;
    public byte[] tileKinds;
    public byte[] tilesPerRow;
    public byte[] itemKinds;
    public final byte[] itemCountIndex = new byte[]{15, 16, 17, 18, 19, 20};

    public DifficultySet(final GameLoop game) {
        this.counts = new int[50];
        this.tileKinds = new byte[20];
        this.tilesPerRow = new byte[20];
        this.itemKinds = new byte[20];
        this.game = game;
    }

    /**
     * Only strictly positive counts report true.
     */
    public final boolean hasCount(final int index) {
        if (this.counts[index] > 0) {
            return true;
        }
        return false;
    }

    public final void setCount(final int index, final int n) {
        this.counts[index] = n;
    }

    public final int getCount(final int index) {
        return this.counts[index];
    }

    public final byte getCountByte(final int index) {
        // The cast keeps only the low 8 bits, so counts above 127 wrap.
        return (byte) this.counts[index];
    }

    private void buildGroups() {
        int itemIndex = 0;
        for (int k = 0; k < 20; ++k) {
            this.tileKinds[k] = 0;
            this.tilesPerRow[k] = 0;
            this.itemKinds[k] = 0;
        }
        for (int type = 0; type < 6; ++type) {
            // Counts 15 to 20 feed itemKinds. A count of 12 at index 15 gives 12 / 5 = 2 entries
            // of type 0, and the remainder is dropped.
            for (int n = 0; n < this.getCount(this.itemCountIndex[type]) / 5; ++n) {
                this.itemKinds[itemIndex++] = (byte)type;
            }
        }
        int kindIndex = 0;
        int countIndex = 0;
        int base = 29;
        int kinds = 5;
        // Screen class 2 reads four counts starting at index 25 instead of five starting at 29.
        if (this.game.screenSizeClass == 2) {
            base = 25;
            kinds = 4;
        }
        for (int kind = 0; kind < kinds; ++kind) {
            for (int n = 0; n < this.counts[base + kind] / 5; ++n) {
                // tileKinds and tilesPerRow values start at 1, so 0 marks an unused slot after
                // clearing. itemKinds values start at 0.
                this.tilesPerRow[countIndex++] = (byte)(kind + 1);
            }
        }
        for (int kind = 0; kind < 3; ++kind) {
            for (int n = 0; n < this.counts[kind + 22] / 5; ++n) {
                this.tileKinds[kindIndex++] = (byte)(kind + 1);
            }
        }
    }

    public final void loadSet(final int set) {
        this.rawData = new byte[200];
        try {
            InputStream stream = this.getClass().getResourceAsStream("diff.dat");
            // Records are 200 bytes, so set 3 starts at byte 600.
            long offset = 200 * set;
            stream.skip(offset);
            stream.read(this.rawData, 0, 200);
            stream.close();
            for (int k = 0; k < 50; ++k) {
                // Int k is read from byte k * 4 of the record.
                this.counts[k] = GameLoop.readInt(this.rawData, k << 2);
            }
            this.rawData = null;
            System.gc();
            this.buildGroups();
        } catch (Exception e) {
            System.out.println("load diff error");
            return;
        }
    }
}
