public final class GameScreen extends BaseCanvas {
    static final int SCREEN_BG = 26214;

    static int sceneIndex;
    static Sprite[] effectSprites;
    static Sprite[] buttonSprites;
    static Sprite[] iconSprites;
    static Sprite[] textFonts;
    static Sprite[] bitmaps;
    static Sprite[] itemSprites;
    public String[] labels;
    public boolean waiting;
    public int[] options;
    public byte lastState;
    public byte lastMode;
    public byte actionType;
    public byte moveDir;
    public int lastKey;
    public Inventory2 player;
    public int selectedRow;
    public int selectedColumn;
    public Inventory activeCard;
    public boolean boostActive;
    public String message;
    public boolean dirty;
    public boolean active;
    public boolean locked;
    public boolean hidden;
    public int elapsed;
    public int mLeftMenu;
    public boolean animating2;
    public int scrollTop;
    public int scrollLimit;
    public int[] rowValues;
    public int[] rowLimits;
    public int pageIndex;
    public int pageCount;
    public int[] columnValues;
    public int[] columnLimits;
    public int originX;
    public int originY;
    public int spacing;
    public int pendingKind;
    public static boolean isAnim;
    static int vTimer;
    static int lastKey2;
    short[] lineCounts;
    int animFrame;
    int animDelay;
    int animStep2;
    int animMax;
    int animSpeed;
    int dialogOffset;
    int[] cells;
    public static int designWidth;

    private boolean handleInput()
    {
        if(pendingKind != -1)
        {
        	return updatePending();
        }
        
        if(activeCard.getMax() <= 0)
        {
            activeCard.action = 5;
            return false;
        }
            
        byte magic = activeCard.getAction(0);
        byte item = activeCard.getAction(1);
        byte pro = activeCard.getAction(2);
        
        if(magic == 6 && item == 6 && pro == 6)
        {
            return false;
        }
        

        switch(actionType) {
        case 0:

            if (BaseCanvas.keyStates[1] < 0 || BaseCanvas.keyStates[8] < 0) {
                if (magic != 6) {
                    moveDir = actionType;
                    setPending(2, 0);
                }
            } else if (BaseCanvas.keyStates[3] != 1 && BaseCanvas.keyStates[10] != 1 || vTimer != 0) {
                if (BaseCanvas.keyStates[4] == 1 || BaseCanvas.keyStates[12] == 1) {
                    designWidth = 0;

                    if (magic == 0 || magic == 1) {
                        int chargeSpeed = player.funds - activeCard.baseAmount + player.lowerOffset;
                        
                        if (activeCard.getMax() <= chargeSpeed) {
                            activeCard.action = 5;
                            activeCard.amount = activeCard.getMax();
                        } else {
                            activeCard.action = magic;
                            activeCard.amount = chargeSpeed;
                        }
                        
                        actionType = 1;
                        lastKey = chargeSpeed + activeCard.bonus;
                        vTimer = -1;

                        setLabelIndices(4, 5);
                    }
                    dirty = true;
                } else if ((BaseCanvas.keyStates[2] < 0 || BaseCanvas.keyStates[14] < 0)) {
                    activeCard.action = 4;
                    if (player.funds - activeCard.baseAmount == 0) {
                        setPending(3, 1);
                    } else {
                        setPending(0, 1);
                    }
                }
            } else {
                if (item != 6) {
                    setPending(actionType, 2);
                }
            }
            break;
        case 1:

            if (BaseCanvas.isKeyDown(3)
                    || BaseCanvas.isKeyDown(10)
                    || BaseCanvas.isKeyDown(4)
                    || BaseCanvas.isKeyDown(12)) {
                if (vTimer >= 0) {
                    vTimer++;
                }
            }
            
            int k = 0;
            if (vTimer < 10) {
                k = player.smallStep;
            } else if (vTimer < 20) {
                k = player.largeStep;
            } else if (vTimer < 40) {
                k = player.largeStep << 1;
            } else if (vTimer < 80) {
                k = player.largeStep << 2;
            } else {
                k = player.largeStep << 3;
            }

            if (((BaseCanvas.keyStates[3] != 0 && (BaseCanvas.keyStates[3] < 0 || (BaseCanvas.keyStates[3] & 3) == 0))
                    || (BaseCanvas.keyStates[10] != 0 && (BaseCanvas.keyStates[10] < 0 || (BaseCanvas.keyStates[10] & 3) == 0)))
                    && vTimer >= 0) {
                if (BaseCanvas.keyStates[3] < 0
                        || BaseCanvas.keyStates[10] < 0) {
                    vTimer = 0;
                }
                BaseCanvas.clearKeys();
                designWidth = 0;
                int chargeSpeed = player.funds - activeCard.baseAmount + player.lowerOffset;
                if (activeCard.amount - k > chargeSpeed) {
                    activeCard.addAmount(-k);
                } else if(activeCard.amount == chargeSpeed) {
                    resetCursor();
                } else {
                    activeCard.amount = chargeSpeed;
                }
                
                dirty = true;
            } else if (((BaseCanvas.keyStates[4] != 0 && (BaseCanvas.keyStates[4] < 0 || (BaseCanvas.keyStates[4] & 3) == 0))
                    || (BaseCanvas.keyStates[12] != 0 && (BaseCanvas.keyStates[12] < 0 || (BaseCanvas.keyStates[12] & 3) == 0)))
                    && vTimer >= 0) {
                if (BaseCanvas.keyStates[4] < 0
                        || BaseCanvas.keyStates[12] < 0) {
                    vTimer = 0;
                }
                BaseCanvas.clearKeys();
                designWidth = 0;
                
                int chargeSpeed = player.funds - activeCard.baseAmount + player.upperOffset;
                if (activeCard.amount + k < chargeSpeed && activeCard.amount + k < activeCard.getMax()) {
                    activeCard.addAmount(k);
                } else if (activeCard.amount + k < activeCard.getMax()) {
                    activeCard.amount = chargeSpeed;
                } else {
                    activeCard.amount = activeCard.getMax();
                }
                
                dirty = true;
            } else if (BaseCanvas.keyStates[1] < 0 || BaseCanvas.keyStates[8] < 0) {
                int chargeSpeed = player.funds - activeCard.baseAmount + player.lowerOffset;
                if (player.stock > player.largeStep + player.smallStep
                        && player.stock >= chargeSpeed) {
                    setPending(actionType, 0);
                }
            } else if (BaseCanvas.keyStates[2] < 0 || BaseCanvas.keyStates[14] < 0) {
                setPending(actionType, 1);
            } else if (BaseCanvas.keyStates[5] < 0 || BaseCanvas.keyStates[11] < 0) {
                setPending(actionType, 4);
            } else if (BaseCanvas.keyStates[19] < 0) {
                resetCursor();
            }
            
            if (BaseCanvas.isKeyPressed(6)) {
                designWidth = 0;
                boostActive = true;
                dirty = true;
            } else if (BaseCanvas.isKeyReleased(6)) {
                if (boostActive) {
                    boostActive = false;
                    dirty = true;
                }
            }
            break;
        case 2:

            if (BaseCanvas.keyStates[1] < 0 || BaseCanvas.keyStates[8] < 0) {
                waiting = !waiting;
                active = true;
            } else if (BaseCanvas.keyStates[2] < 0 || BaseCanvas.keyStates[14] < 0) {
                waiting = !waiting;
                active = true;
            } else if (BaseCanvas.keyStates[5] < 0 || BaseCanvas.keyStates[11] < 0) {
                if (waiting) {
                    activeCard.amount = activeCard.getMax();
                    activeCard.action = 5;
                    return false;
                } else {
                    pendingKind = -1;
                    actionType = moveDir;
                    dirty = true;
                }
            }
            break;
        case 3:

            if (BaseCanvas.keyStates[1] < 0 || BaseCanvas.keyStates[8] < 0) {
                waiting = !waiting;
                active = true;
            } else if (BaseCanvas.keyStates[2] < 0 || BaseCanvas.keyStates[14] < 0) {
                waiting = !waiting;
                active = true;
            } else if (BaseCanvas.keyStates[5] < 0 || BaseCanvas.keyStates[11] < 0) {
                if (waiting) {
                    return false;
                } else {
                    pendingKind = -1;
                    actionType = 0;
                    dirty = true;
                }
            }
            break;
        }
        
        if (BaseCanvas.isKeyReleased(3)
                || BaseCanvas.isKeyReleased(10)
                || BaseCanvas.isKeyReleased(4)
                || BaseCanvas.isKeyReleased(12)) {
            vTimer = 0;
        }
        
        return true;
    }
    private void resetCursor()
    {
        activeCard.action = activeCard.getAction(1);
        activeCard.amount = player.funds - activeCard.baseAmount;
        actionType = 0;
        dirty = true;
        setLabelIndices(4, -1);
    }
    
    private void drawMenu() throws Exception
    {
        Sprite pr = buttonSprites[2];
        Sprite iS = buttonSprites[9];
        Sprite t1 = textFonts[1];
        Sprite t2 = textFonts[1];
        
        if (!locked && !hidden && lastState != 15 && lastState != 13 && lastState != 14) {
            t1.setTransform(0);
            if(dirty)
            {
                iS.drawFrameTransformed(BaseCanvas.graphics, 0, 44, 286, 0, 0, 0);
            }
            
            switch (actionType) {
            case 0:
                if (!(activeCard.getMax() > 0)) {
                    return;
                }
                if (dirty) {
                    byte[] rows = activeCard.actions;
                    if (rows[0] != 6 && allowAction(0)) {
                        final String string2 = BaseCanvas.drawString(15);
                        t1.renderText(BaseCanvas.graphics, string2, 44, 262, 3);
                    }
                    if ((rows[0] == 0 || rows[0] == 1) && allowAction(3)) {
                        final String string3 = BaseCanvas.drawString(10 + rows[0]);
                        t1.renderText(BaseCanvas.graphics, "+$", 66, 286, 3);
                    }
                    if (rows[1] != 6) {
                        final String string4 = BaseCanvas.drawString(10 + rows[1]);
                        if (rows[1] == 2) {
                            if (allowAction(2)) {
                                int n2 = player.funds - activeCard.baseAmount;
                                final int i = activeCard.getMax();
                                if (n2 > i) {
                                    n2 = i;
                                }
                                t1.renderText(BaseCanvas.graphics, string4, 24, 286, 33);
                                t2.renderText(BaseCanvas.graphics, formatCount(n2), 24, 286, 17);
                            }
                        } else if (allowAction(2)) {
                            t1.renderText(BaseCanvas.graphics, string4, 24, 286, 3);
                        }
                    }
                    if (rows[2] != 6 && allowAction(1)) {
                        final String string5 = BaseCanvas.drawString(10 + rows[2]);
                        t1.renderText(BaseCanvas.graphics, string5, 44, 307, 3);
                    }
                }
                break;
            case 1:
                if (dirty) {
                    int n2 = player.funds - activeCard.baseAmount + player.lowerOffset;
                    final String string6 = BaseCanvas.drawString(16);
                    final String string7 = BaseCanvas.drawString(18);
                    final String string8 = BaseCanvas.drawString(21);
                    final String string9 = BaseCanvas.drawString(19);
                    final String string10 = formatCount(activeCard.amount + activeCard.bonus);
                    if (player.stock > player.largeStep + player.smallStep) {
                        if (player.stock >= n2 && allowAction(0)) {
                            t1.renderText(BaseCanvas.graphics, string6, 44, 262, 3);
                        }
                    }
                    if (allowAction(4)) {
                        t2.renderText(BaseCanvas.graphics, string10, 44, 286, 3);
                        t2.setText(string10);
                    }
                    int n3 = 286;
                    if (activeCard.amount + activeCard.bonus >= 10000) {
                        n3 -= pr.getFrameHeight(5);
                    }
                    if (activeCard.amount != n2) {
                        pr.drawFrame(BaseCanvas.graphics, 6, 24, n3, 0);
                    } else {
                        effectSprites[2].drawFrame(BaseCanvas.graphics, 4, 24, n3, 0);

                    }
                    if (activeCard.amount != activeCard.getMax()) {
                        pr.drawFrame(BaseCanvas.graphics, 5, 66, n3, 0);
                    }
                    if (allowAction(1)) {
                        t1.renderText(BaseCanvas.graphics, string7, 44, 307, 33);
                        t2.renderText(BaseCanvas.graphics, formatCount(lastKey), 44, 307, 17);
                    }
                }
                break;
            case 4:
                if (allowAction(3)) {
                    t1.renderText(BaseCanvas.graphics, labels[2], 66, 286, 3);
                }
                break;
            case 2:
                drawChoice(BaseCanvas.drawString(38), BaseCanvas.drawString(85), BaseCanvas.drawString(86), waiting);
                break;
            case 3:
                drawChoice(BaseCanvas.drawString(37), BaseCanvas.drawString(85), BaseCanvas.drawString(86), waiting);
                break;
            }
        }
    }
    private boolean findNextItem()
    {
        Inventory[] items = player.items;
        for (int i = animMax; i < items.length; i++) {
            if (items[i] == null) {
                continue;
            }
            byte itemId = items[i].type;
            if (itemId != 13 && itemId != 11 && itemId != 12) {
                animMax = i + 1;
                dialogOffset = itemId;
                setState((byte) 4, null);
                return true;
            }
        }
        return false;
    }
    private void startScan()
    {
        if(animMax == 0)
        {
            if(findNextItem())
            {
                if(options[4] != 2)
                {
                    setState((byte) 1, BaseCanvas.drawString(2));
                    return;
                }
                setState((byte) 1, BaseCanvas.drawString(1));
                return;
            }
            else
            {
                setState((byte) 3, null);
                return;
            }
        }
        
        animMax = 0;
        findNextItem();
    }
    private boolean updateState2()
    {
        lastKey2 = BaseCanvas.readKey();
        if(lastKey2 == 19)
        {
            setState((byte) 7, null);
            setLabelIndices(4, -1);
            return false;
        }
        
        switch(lastMode)
        {
            case 0:
            {
                if (animating2) {
                    setState((byte) 1, message);
                }
                break;
            } 
            case 1:
            {
                elapsed += BaseCanvas.frameTime;
                if(elapsed > 2500)
                   startScan();
                break;
            }
            case 3:
            {
                if(animating2)
                    return false;
                break;
            } 
            case 4:
            {
                if(animating2)
                {
                    setState((byte) 5, null);
                }
                break;
            } 
            case 5:
            {
                if(animSpeed == 1 || animSpeed == 4)
                {
                    elapsed += BaseCanvas.frameTime;
                    if(elapsed > 8500)
                    {
                        animSpeed++;
                        elapsed = 0;
                    }
                }
                
                
                if(animating2)
                    setState((byte) 6, null);
                
                break;
            }
            case 6:
            {
                if(animating2)
                    if(!findNextItem())
                        setState((byte) 7, null);
                            
                break;
            }
            case 7:
            {
                setState((byte) 3, null);
                break;
            } 
            default:
                break;
        }
        return true;
    }

    private void animateScreen(boolean clear) throws Exception
    {
        if(locked || isAnim)
            return;
        
        switch(lastMode)
        {
            case 0:
            {
                if(mLeftMenu<0)
                {
                    mLeftMenu += 10;
                    drawPanel(null, clear);
                }
                else
                {
                    mLeftMenu = 0;
                    animating2 = true;
                    drawPanel(null, clear);
                }
                break;
            } 
            case 1:
            {
            	drawPanel(message, clear);
            	break;
            } 
            case 3:
            {
                if(mLeftMenu>-80)
                {
                    mLeftMenu -= 10;
                    drawPanel(null, clear);
                }
                else
                {
                    mLeftMenu = -80;
                    animating2 = true;
                }
                break;
            } 
            case 4:
            {
                if(animFrame < (BaseCanvas.screenWidth()>>1))
                    animFrame += 10;
                else
                    animFrame = (BaseCanvas.screenWidth()>>1);
                
                if(animDelay > (BaseCanvas.screenWidth()>>1))
                    animDelay -= 10;
                else
                    animDelay = (BaseCanvas.screenWidth()>>1);
                
                if(animDelay == (BaseCanvas.screenWidth()>>1) && animFrame == (BaseCanvas.screenWidth()>>1))
                {
                    animating2 = true;
                }
                
                drawScreen(dialogOffset);
                break;
            }
            case 5:
            {
                if(animSpeed == 0 || animSpeed == 3)
                {
                    int d = textFonts[1].getLineHeight();
                    int l = ((BaseCanvas.screenHeight() >> 3) + ((d << 2)));
                    
                    if(animStep2 > l)
                        animStep2 -= 20;

                    if(animStep2 <= l)
                    {
                        animStep2 = ((BaseCanvas.screenHeight() >> 3) + ((d << 2)));
                        animSpeed++;
                    }
                }
                
                if(animSpeed == 2 || animSpeed == 5)
                    animStep2 -= 20;
                    
                drawScreen(dialogOffset);
                
                break;
            }
            case 6:
            {
                if(animFrame>0)
                    animFrame -= 10;
                else
                    animFrame=0;
                
                if(animDelay < (BaseCanvas.screenWidth()))
                    animDelay += 10;
                else
                    animDelay = (BaseCanvas.screenWidth());

                                
                if(animDelay == BaseCanvas.screenWidth() && animFrame == 0)
                {
                    animating2 = true;
                }

                
                drawScreen(dialogOffset);
                break;
            }
            default:
                break;
        }
    }

    private void drawPanel(String txt, boolean clear) throws Exception
    {
        if(clear)
        {
            BaseCanvas.setColor(SCREEN_BG);
            BaseCanvas.fillRect(0, 260, BaseCanvas.screenWidth(), 60);
        }
        buttonSprites[11].drawFrameTransformed(BaseCanvas.graphics, 0, mLeftMenu, BaseCanvas.screenHeight(), 0, 0, 20);
        if(txt != null)
            drawWrappedText(txt, buttonSprites[11].getFrameWidth(0), 260, BaseCanvas.screenWidth() - buttonSprites[11].getFrameWidth(0), 60, 0, 3);
            
    }
    private void setState(byte state, String message)
    {    
        switch(state)
        {
            default:
            {
                break;
            }
            case 0:
            {
                this.message = message;
                mLeftMenu = -80;
                animating2 = false;
                break;
            } 
            case 1:
            {
                elapsed = 0;
                this.message = message;
                mLeftMenu = 0;
                break;
            } 
            case 3:
            {
            	dirty = true;
                mLeftMenu = 0;
                animating2 = false;
                break;
            } 
            case 4:
            {
                this.message = message;
                animFrame = 0;
                animDelay = BaseCanvas.screenWidth();
                animating2 = false;
                break;
            } 
            case 5:
            {
                elapsed = 0;
                animSpeed = 0;
                animStep2 = BaseCanvas.screenHeight() - (BaseCanvas.screenHeight() >> 3);
                animating2 = false;
                break;
            } 
            case 6:
            {
                dirty = true;
                animating2 = false;
                break;
            } 
        }

        lastMode = state;
    }
    private void drawItemIcon(int i) throws Exception
    {
        int d = textFonts[1].getLineHeight();
        int e = textFonts[1].getSpacing();
        
        int pointerX = (BaseCanvas.screenWidth()-(animDelay - 3*d))/3 + (animDelay - 3*d);
        
        drawText(textFonts[1], 3, BaseCanvas.drawString(164 + i * 5), pointerX, (BaseCanvas.screenHeight() >> 3) + e, BaseCanvas.screenWidth() >> 1, (BaseCanvas.screenHeight() << 1) / 3, 0, 17);
    }
    private void drawItemList(int i) throws Exception {
        int e = textFonts[1].getLineHeight();
        int f = textFonts[1].getSpacing();
        int _ox = animStep2 + e;
        int oy = animDelay - (e << 1);
        for (int j = 1; j < 5; j++) {
            drawLabel(textFonts[1], 3, BaseCanvas.drawString(159 + j), oy, _ox, 20);
            _ox += (e + f);

            drawText(textFonts[1], 0, BaseCanvas.drawString(164 + (i * 5) + j),
                    oy + e, _ox, (BaseCanvas.screenWidth() >> 1) + e, (BaseCanvas.screenHeight() << 1) / 3, 0, 20);

            _ox += (e + f) * lineCounts[0];
        }
        if (_ox < (BaseCanvas.screenHeight() >> 3) + ((e << 2))) {
            animSpeed++;
            animStep2 = BaseCanvas.screenHeight() - (BaseCanvas.screenHeight() >> 3);
        }
    }
    private void drawItemLast(int i) throws Exception {
        int e = textFonts[1].getLineHeight();
        int f = textFonts[1].getSpacing();
        int _ox = animStep2 + e;
        int oy = animDelay - (e << 1);

        int _ox2 = (BaseCanvas.screenWidth() >> 1) + (e + f);
        int oy2 = (BaseCanvas.screenHeight() << 1) / 3;

        drawText(textFonts[1], 0, BaseCanvas.drawString(219 + i), oy + (_ox2 >> 1), _ox, _ox2, oy2, 0, 17);
        _ox += (e + f) * (lineCounts[0] + 1);
        if (_ox < (BaseCanvas.screenHeight() >> 3) + ((e << 2))) {
            animSpeed++;
            animating2 = true;
        }
    }
    private static void drawSelectedMark(int i) throws Exception
    {
        itemSprites[i].getFrameHeight(0);
        int e = textFonts[1].getLineHeight();
        itemSprites[i].drawFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth() - (itemSprites[i].getFrameWidth(0) >> 1), ((BaseCanvas.screenHeight()>>3) + ((e << 1))), 0);
    }

    private void drawFrame(int i) throws Exception   {
        int e = textFonts[1].getLineHeight();
        int _ox = animDelay - e *3;
        int oy = ((BaseCanvas.screenHeight()>>3));
        int w = (BaseCanvas.screenWidth()>>1) + (e * 3);
        int h = ((e << 2));
        int w2 = buttonSprites[0].getFrameHeight(1);
        
        int d = effectSprites[2].getFrameWidth(3);
        int h2 = effectSprites[2].getFrameHeight(3);
        

        BaseCanvas.setColor(1326664);
        BaseCanvas.fillRect(_ox, oy, w, h);
        
        // outline of the title box and of the box with its bar below
        BaseCanvas.setColor(0);
        BaseCanvas.drawRect(_ox, oy, w, h + w2);

        BaseCanvas.drawRect(_ox, oy, w, h);

        buttonSprites[0].setTransform(0);
        buttonSprites[0].drawFrame(BaseCanvas.graphics, 1, _ox, oy + h, 0);
        

        effectSprites[2].drawFrame(BaseCanvas.graphics, 3, _ox, oy + h + w2, 0);
        effectSprites[2].drawFrame(BaseCanvas.graphics, 3, _ox + d, oy + h + w2, 0);
        
        BaseCanvas.setColor(0xffffff);
        BaseCanvas.drawLine(_ox + 1, oy + h + 1, BaseCanvas.screenWidth(), oy + h + 1);
        BaseCanvas.setColor(0);
        BaseCanvas.drawLine(_ox, oy + h + w2 + 1, BaseCanvas.screenWidth(), oy + h + w2 + 1);
        BaseCanvas.drawRect(_ox, oy + h + w2, w, h2);
        
        if(!player.iconsHidden && i != -1 && i < 13 && lastMode == 5) {
        	drawSelectedMark(i);
        }

    }
    private void drawCursorRail(int i) throws Exception  {
        int e = textFonts[1].getLineHeight();
        int _ox = animDelay - e *3;
        int n = animFrame - e*3;
        int oy = ((BaseCanvas.screenHeight()>>3));
        int h = ((e << 2));
        int w = buttonSprites[0].getFrameWidth(0);
        int h3 = buttonSprites[0].getFrameHeight(0);
        
        int w2 = buttonSprites[0].getFrameHeight(1);
        
        if(!player.iconsHidden)
        {
            buttonSprites[0].setTransform(0);
            buttonSprites[0].drawFrame(BaseCanvas.graphics, 0, n, oy + h, 0);

            BaseCanvas.setColor(0);
            BaseCanvas.drawLine(n-w, oy + h + (w2 - h3 >> 1)-1, n , oy + h + (w2 - h3 >> 1)-1);
            BaseCanvas.drawLine(n-w, oy + h + (w2 + h3 >> 1)-1, n , oy + h + (w2 + h3 >> 1)-1);

            if(i != -1 && i < 13 && lastMode == 5) {
            	buttonSprites[1].drawFrame(BaseCanvas.graphics, 0, _ox >> 1, oy + h + ( w2 >> 1 ), 0);
            	bitmaps[i + 0].drawAnimationFrame(BaseCanvas.graphics, 27, 0, _ox >> 1, oy + h + ( w2 >> 1 ), 0);
            }
        }
    }

    private void drawScreen(int i) throws Exception {
        int e = textFonts[1].getLineHeight();
        int f = textFonts[1].getSpacing();
        drawBackground();
        if(!player.iconsHidden && i != -1 && i < 13)
        {
            itemSprites[i].getFrameHeight(0);
            itemSprites[i].getFrameWidth(0);
            itemSprites[i].getFrameWidth(0);
        }
        drawFrame(i);
        drawCursorRail(i);
        if(i != -1 && i < 13 && lastMode == 5)
        {
            drawItemIcon(i);
            // clip the list to the area below the title
            BaseCanvas.setClip(animDelay - ((e << 1)), ((BaseCanvas.screenHeight()>>3) + ((e << 2)) + f), (BaseCanvas.screenWidth() >> 1) + ((e << 1)), (BaseCanvas.screenHeight() << 1) / 3 - e * 3);
            if(animSpeed < 3) drawItemList(i);
            else drawItemLast(i);
            BaseCanvas.setClip(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
            
        }
        buttonSprites[11].drawFrameTransformed(BaseCanvas.graphics, 0, 0, BaseCanvas.screenHeight(), 0, 0, 20);

    }

    private void initCells() {
        cells = new int[32];
        randomizeCells();
    }
    private void randomizeCells() {
        for (int i = 0; i < cells.length; i++) {
            cells[i] = 0;
            cells[i] = (cells[i] & 0x7fffffff) | ((BaseCanvas.randomInt(0, 1) & 1) << 31);//direction bit
            cells[i] = (cells[i] & 0x81ffffff) | ((BaseCanvas.randomInt(0, 14) & 0x3f) << 25);//phase
            cells[i] = (cells[i] & 0xfe01ffff) | ((BaseCanvas.randomInt(0, BaseCanvas.screenWidth()) & 0xff) << 17);//position x
            cells[i] = (cells[i] & ~0x1ff00) | ((BaseCanvas.randomInt(-BaseCanvas.screenHeight(), 0) & 0x1ff) << 8);//position y
            cells[i] = (cells[i] & ~0xff) | 0;//animation frame
            
        }
    }
    private void evolveCells() {
        int rand;
        int deathCount = 0;

        for (int i = 0; i < cells.length; i++) {
            int nutrition = (cells[i] >> 25) & 0x3f;
            

            boolean speedUp = (((cells[i] >> 31) & 1) == 0);

            if (speedUp) {
                
                if (BaseCanvas.randomInt(0, 32) >= 8) {
                    nutrition++;
                }
                if (nutrition > 14) {
                    cells[i] = (cells[i] & 0x7fffffff) | ((((cells[i] >> 31) & 1) + 1 & 1 & 1) << 31);//flip
                    nutrition = 14;
                }
                cells[i] = (cells[i] & 0x81ffffff) | ((nutrition & 0x3f) << 25);

                cells[i] = (cells[i] & 0xfe01ffff) | (((cells[i] >> 17 & 0xff) + (cells[i] >> 25 & 0x3f) - 7 & 0xff) << 17);//position x
                
                if (nutrition < 7) {
                    cells[i] = (cells[i] & ~0x1ff00) | (((cells[i] >> 8 & 0x1ff) + (7 - (cells[i] >> 25 & 0x3f) << 1) & 0x1ff) << 8);//position y
                } else {
                    cells[i] = (cells[i] & ~0x1ff00) | (((cells[i] >> 8 & 0x1ff) + 1 & 0x1ff) << 8);//position y
                }
            } else {
                
                if (BaseCanvas.randomInt(0, 32) >= 8) {
                    nutrition--;
                }
                if (nutrition < 0) {
                    cells[i] = (cells[i] & 0x7fffffff) | ((((cells[i] >> 31) & 1) + 1 & 1 & 1) << 31);//flip
                    nutrition = 0;
                }
                cells[i] = (cells[i] & 0x81ffffff) | ((nutrition & 0x3f) << 25);

                cells[i] = (cells[i] & 0xfe01ffff) | (((cells[i] >> 17 & 0xff) + (cells[i] >> 25 & 0x3f) - 7 & 0xff) << 17);//position x
                
                if (nutrition > 7) {
                    cells[i] = (cells[i] & ~0x1ff00) | (((cells[i] >> 8 & 0x1ff) + (14 - (cells[i] >> 25 & 0x3f) << 1) & 0x1ff) << 8);//position y
                } else {
                    cells[i] = (cells[i] & ~0x1ff00) | (((cells[i] >> 8 & 0x1ff) + 1 & 0x1ff) << 8);//position y
                }
            }

            rand = BaseCanvas.fromFixed(BaseCanvas.toFixed((cells[i] >> 25) & 0x3f) / 14 * (iconSprites[2].getFrameCount(0) - 1));
            

            if (((cells[i] >> 8) & 0x1ff) > BaseCanvas.screenHeight()) {
                deathCount++;
            }
            cells[i] = (cells[i] & ~0xff) | (rand & 0xff);//animation frame
        }

        if(deathCount == cells.length)
        {
            randomizeCells();
            return;
        }

        dirty = true;
    }  
    private void drawCells() throws Exception
    {
        if(!dirty) return;
        
        for(int i=0;i<cells.length;i++)
        {
            iconSprites[2].drawAnimationFrame(BaseCanvas.graphics, 0, (cells[i] & 0xff), (cells[i] >> 17) & 0xff, (cells[i] >> 8) & 0x1ff, 0);
        }
    }
}
