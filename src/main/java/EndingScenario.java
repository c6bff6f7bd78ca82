/*
 * Plays an ending as a paged, typewriter-style story. load reads story/oend<n>.txt as UTF-8,
 * indexes pages that begin after each '|', and parses the first page. Parsing a page also carries
 * out its '@' and '#' markers, which toggle animated overlays and still pictures by loading or
 * freeing their images. update advances the reveal cursor with elapsed ticks and starts music once
 * the game is ready. onKey steps, completes or skips pages, and draw renders the header, images,
 * revealed text and skip label. Once finished, update releases everything and returns true.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EndingScenario {

    public Image[] pictureImages;
    public Image[] overlayImages;
    public Image[] headerImages;
    public GameLoop game;
    public boolean isFirstEnding;
    public int pageLength;
    public boolean[] pictureShown;
    public int scrollAccum;
    public char[] scriptChars;
    public boolean musicStarted;
    public int scriptLength;
    public boolean[] overlayShown;
    public int segmentCount;
    public int[] segmentStarts;
    public char[] textBuffer;
    public int segmentIndex;
    public byte lastPage;
    public int panelX;
    public int panelY;
    public int textY;
    public boolean finished;
    public final byte[][] pictureOffsets;
    public final byte[][] overlayOffsets;
    public byte[] rawText;
    public int cursor;

    /**
     * Overlay n owns slots n*2 and n*2+1, which hold the two animation frames that drawOverlays
     * alternates. For n = 2 those are slots 4 and 5, loaded from files a5 and a6.
     */
    private void loadOverlays(final int n)
    {
        for (int i = 0; i < 2; ++i) {
            this.game.loadImage(new StringBuffer().append("scenario/oend/a").append(1 + n * 2 + i).toString(), this.overlayImages, n * 2 + i);
        }
    }

    private void allocateImages()
    {
        this.pictureImages = new Image[9];
        this.overlayImages = new Image[18];
    }

    public final void release() {
        this.textBuffer = null;
        this.pictureShown = null;
        this.overlayShown = null;
        this.headerImages = null;
        this.pictureImages = null;
        this.overlayImages = null;
        this.game.stopBgm();
        System.gc();
    }

    /**
     * The buffer is sized with getResourceSize(s) and then filled by readResource; the name is
     * passed only to the first call.
     */
    private void loadRawText(final String s) {
        this.rawText = new byte[this.game.getResourceSize(s)];
        this.game.readResource(this.rawText);
    }

    /**
     * Copies one page into textBuffer, up to the next '|' or the end of the script. Markers are
     * copied together with their digit so drawText can skip them. pageLength counts every other
     * character except line breaks, including the header digit, and is the reveal limit for
     * cursor. The buffer holds 100 chars, so a page with its markers and terminator must fit.
     */
    private void parseSegment(final int segment) {
        int pos = this.segmentStarts[segment];
        int length = 0;
        this.pageLength = 0;
        while (true) {
            // A '|' ends the page without being copied; reaching scriptLength ends the last page.
            if (this.scriptChars[pos] == '|') {
                break;
            }
            switch (this.scriptChars[pos]) {
                case '@': {
                    if (this.scriptChars[pos + 1] != '!') {
                        // The digit after '@' picks overlay 0 to 8 from '1' to '9'. Naming an
                        // overlay that is already shown hides it and frees both its frames.
                        int overlay = this.scriptChars[pos + 1] - '1';
                        if (this.overlayShown[overlay]) {
                            this.overlayShown[overlay] = false;
                            this.overlayImages[overlay * 2] = null;
                            this.overlayImages[overlay * 2 + 1] = null;
                            System.gc();
                        } else {
                            this.overlayShown[overlay] = true;
                            this.loadOverlays(overlay);
                        }
                    } else {
                        // '@!' drops every overlay at once by replacing the array and clearing all
                        // nine flags.
                        this.overlayImages = null;
                        System.gc();
                        this.overlayImages = new Image[18];
                        for (int j = 0; j < 9; ++j) {
                            this.overlayShown[j] = false;
                        }
                    }
                    // The marker is copied here and its digit by the shared copy below, so neither
                    // counts toward pageLength.
                    this.textBuffer[length++] = this.scriptChars[pos++];
                    break;
                }
                case '#': {
                    if (this.scriptChars[pos + 1] != '!') {
                        // '#' works the same way for the nine pictures, each a single image from
                        // scenario/oend/c<n>.
                        int picture = this.scriptChars[pos + 1] - '1';
                        if (this.pictureShown[picture]) {
                            this.pictureShown[picture] = false;
                            this.pictureImages[picture] = null;
                            System.gc();
                        } else {
                            this.pictureShown[picture] = true;
                            this.game.loadImage(new StringBuffer().append("scenario/oend/c").append(picture + 1).toString(), this.pictureImages, picture);
                        }
                    } else {
                        this.pictureImages = null;
                        System.gc();
                        this.pictureImages = new Image[9];
                        for (int j = 0; j < 9; ++j) {
                            this.pictureShown[j] = false;
                        }
                    }
                    this.textBuffer[length++] = this.scriptChars[pos++];
                    break;
                }
                // Line breaks are copied into the buffer but not counted.
                case 13:
                case 10: {
                    break;
                }
                default: {
                    ++this.pageLength;
                    break;
                }
            }
            this.textBuffer[length++] = this.scriptChars[pos++];
            if (pos >= this.scriptLength) {
                break;
            }
        }
        // The '\0' marks the end of the page text in the buffer.
        this.textBuffer[length] = '\0';
        this.segmentIndex = segment;
        // The reveal restarts at one character and scrollAccum at zero for the new page.
        this.cursor = 1;
        this.scrollAccum = 0;
    }

    private void indexSegments() {
        int count = 0;
        this.segmentStarts = new int[100];
        // Each '|' records the index after it, so page k starts after the (k+1)th '|'. Text before
        // the first '|' is never parsed as a page.
        for (int i = 0; i < this.scriptLength; ++i) {
            if (this.scriptChars[i] == '|') {
                this.segmentStarts[count++] = i + 1;
            }
        }
        this.segmentCount = count;
    }

    public final void load(final int n)
    {
        this.textBuffer = new char[100];
        this.pictureShown = new boolean[9];
        this.overlayShown = new boolean[9];
        this.finished = false;
        if (n == 1)
        {
            this.isFirstEnding = true;
        }
        else
        {
            this.isFirstEnding = false;
        }
        for (int i = 0; i < 9; ++i)
        {
            this.overlayShown[i] = (this.pictureShown[i] = false);
        }
        // 100 matches no page digit, so the first drawText loads a header image.
        this.lastPage = 100;
        this.loadRawText(new StringBuffer().append("story/oend").append(n).append(".txt").toString());
        String s;
        try
        {
            s = new String(this.rawText, "UTF-8");
        }
        catch (Exception e)
        {
            System.out.println("decode str error!");
            s = null;
        }
        this.scriptChars = s.toCharArray();
        this.scriptLength = s.length();
        // The image arrays and page index must exist before parseSegment(0), which reads
        // segmentStarts and may load images for markers on the first page.
        this.allocateImages();
        this.indexSegments();
        this.parseSegment(0);
        this.rawText = null;
        System.gc();
        this.musicStarted = false;
    }

    public EndingScenario(final GameLoop game)
    {
        this.pictureOffsets = new byte[][] { { 2, 10 }, { 17, 9 } };
        this.overlayOffsets = new byte[][] { { 65, 10 }, { 10, 0 }, { 2, 0 }, { 17, 9 } };
        this.game = game;
        // The panel is 120 px wide and 140 px tall, centred with the game helpers; text starts 65
        // px below its top.
        this.panelX = this.game.getCenterXOf(120);
        this.panelY = this.game.getCenterY(140);
        this.textY = this.panelY + 65;
    }

    public final void onKey(int keyCode)
    {
        switch (keyCode)
        {
            case 1:
            {
                ++this.cursor;
                // Keys 1 and 3 step the reveal forward and back within 1 to pageLength.
                if (this.cursor > pageLength)
                {
                    this.cursor = this.pageLength;
                    return;
                }
                break;
            }
            case 3:
            {
                --this.cursor;
                if (this.cursor < 1)
                {
                    this.cursor = 1;
                    return;
                }
                break;
            }
            // Keys 5 and 100 skip the rest of the ending. The finished flag stops a second request
            // for state 2.
            case 100:
            case 5:
            {
                if (!this.finished)
                {
                    this.segmentIndex = 0;
                    this.finished = true;
                    this.game.setState(2);
                    return;
                }
                break;
            }
            default:
            {
                // Any other key first completes a page that is still being typed. With pageLength
                // 30, a cursor of 10 jumps to 30, while a cursor of 29 or 30 turns to the next
                // page.
                if (this.cursor < this.pageLength - 1)
                {
                    this.cursor = this.pageLength;
                    return;
                }
                ++this.segmentIndex;
                // Turning past the last page ends the ending the same way as a skip; update then
                // releases it once the game reports ready.
                if (this.segmentIndex >= this.segmentCount)
                {
                    this.segmentIndex = 0;
                    this.finished = true;
                    this.game.setState(2);
                    return;
                }
                this.parseSegment(this.segmentIndex);
            }
        }
    }

    // Draws the current page and up to maxChars visible characters, wrapping at the panel width.
    private void drawText(final int maxChars)
    {
        int drawn = 0;
        int pos = 1;
        int lineHeight = GameCanvas.font.getHeight() + 7;
        this.game.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight, 0);
        this.game.intersectClip(this.panelX, this.panelY, 120, this.game.screenHeight);
        // textBuffer[0] is the page's leading digit, used as the header number, so '0' loads
        // scenario/oend/1.
        int page = this.textBuffer[0] - '0';
        // The header image is reloaded only when the page digit changes.
        if (this.lastPage != page)
        {
            this.headerImages = null;
            System.gc();
            this.headerImages = new Image[1];
            this.game.loadImage(new StringBuffer().append("scenario/oend/").append(page + 1).toString(), this.headerImages, 0);
            this.lastPage = (byte) page;
        }
        // Layers are drawn back to front: header, overlays, pictures, then text on top.
        this.game.drawImageOffset(this.headerImages[0], this.panelX, this.panelY);
        this.drawOverlays();
        this.drawPictures();
        this.game.graphics.setColor(16777215);
        int y = this.textY;
        // At most five lines are drawn. Line breaks are skipped, so a line ends only when the next
        // character would pass the panel's right edge at panelX + 120.
        for (int j = 0; j < 5; ++j)
        {
            int x = panelX;
            boolean hasMore = true;
            while (hasMore)
            {
                switch (this.textBuffer[pos])
                {
                    case '@':
                    case '#':
                    {
                        // This skips the marker, and the increment below skips its digit.
                        ++pos;
                        break;
                    }
                    case 13:
                    case 10:
                    {
                        break;
                    }
                    default:
                    {
                        this.game.graphics.drawChar(this.textBuffer[pos], this.game.offsetX + x, y, Graphics.TOP | Graphics.LEFT);
                        if ((x += GameCanvas.font.charWidth(this.textBuffer[pos])) + GameCanvas.font.charWidth(this.textBuffer[pos + 1]) > this.panelX + 120)
                        {
                            hasMore = false;
                        }
                        ++drawn;
                        // drawn counts only visible characters, so maxChars stops the typewriter
                        // reveal mid-page; the clip is restored on this early exit as well.
                        if (drawn >= maxChars)
                        {
                            this.game.restoreClip();
                            return;
                        }
                        break;
                    }
                }
                ++pos;
            }
            y += lineHeight;
        }
        this.game.restoreClip();
        System.gc();
    }

    private void drawPictures() {
        for (int i = 0; i < 9; ++i) {
            if (this.pictureShown[i]) {
                // pictureOffsets has rows only for pictures 1 and 2, and overlayOffsets only for
                // overlays 1 to 4.
                int x = this.panelX + this.pictureOffsets[i][0];
                int y = this.panelY + this.pictureOffsets[i][1];
                // In the second ending, picture 1 is placed at panelX - 11 instead of its table
                // position.
                if (i == 0 && !this.isFirstEnding) {
                    x = this.panelX - 11;
                }
                this.game.drawImageOffset(this.pictureImages[i], x, y);
            }
        }
    }

    private void drawOverlays() {
        for (int i = 0; i < 9; ++i) {
            if (this.overlayShown[i]) {
                // currentTime % 300 / 150 alternates frames 0 and 1 every 150 ms. At 420 ms it
                // gives 120 / 150 = 0, and at 460 ms it gives 160 / 150 = 1.
                this.game.drawImageOffset(this.overlayImages[i * 2 + (int) (this.game.currentTime % 300L / 150L)], this.panelX + this.overlayOffsets[i][0], this.panelY + this.overlayOffsets[i][1]);
            }
        }
    }

    public final void draw() {
        this.drawText(this.cursor);
        this.game.graphics.setColor(252, 244, 2);
        // The skip label is drawn in yellow, 3 px above screenHeight - GameCanvas.lineOffset.
        int y = (this.game.screenHeight - GameCanvas.lineOffset);
        this.game.drawText(game.skipLabel, panelX + 3, y - 3);
    }

    public final boolean update() {
        // Auto-reveal runs only while at least two characters remain. tickCount adds to
        // scrollAccum, and each full 80 past the threshold reveals a character: 70 + 50 = 120
        // reveals one and keeps 40.
        if (this.cursor < this.pageLength - 1) {
            this.scrollAccum += this.game.tickCount;
            if (this.scrollAccum > 80) {
                this.cursor += this.scrollAccum / 80;
                this.scrollAccum %= 80;
                if (this.cursor > this.pageLength) {
                    this.cursor = this.pageLength;
                }
            }
        }
        // Release waits for the game to report ready after a finish; true then tells the caller
        // the ending is over.
        if (this.finished && this.game.isReady()) {
            this.release();
            return true;
        }
        if (!this.musicStarted && this.game.isReady()) {
            this.musicStarted = true;
            // Music starts only once: track 1 for ending 1 and track 3 otherwise.
            if (this.isFirstEnding) {
                this.game.playBgm(1);
            } else {
                this.game.playBgm(3);
            }
        }
        return false;
    }
}
