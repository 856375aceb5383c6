public final class GameScreen extends BaseCanvas {
  static Sprite[] spritesB;
  static Sprite[] spritesF;
  static Sprite[] spritesC;
  static Sprite[] spritesD;
  static Sprite[] spritesG;
  static Sprite[] spritesE;
  public int soundSet;
  public int subState;
  public int[] buffer1;
  public int[] options;
  public int[] spriteIds;
  public int spriteSelection;
  public int state;
  public byte scratch;
  public Inventory2 player;
  public int startValue;
  public int lastRow;
  public int delta;
  public Inventory card;
  public Inventory mover;
  public boolean changed;
  public boolean needsSpriteLoad;
  public boolean rising;
  public boolean restoring;
  public boolean attracting;
  public int[] extraValues;
  public int elapsedTime;
  public int flashTimer;
  public boolean entering;
  public boolean inputReady;
  public SoundPlayer dialogSfx;
  public int bestTimeA;
  public int[] bestRows;
  public int[] bestScores;
  public int lastFrame;
  public int pulse;
  public int[] rangeList;
  public int[] rangeCount;
  public int totalDelta;
  public int confirmIndex;
  public int[] phaseCounts;
  public int[] phaseDeltas;
  public byte[] saveData;
  public int scoreCount;
  public int[] scoreHistory;
  int[][] stageInfo;
  int stageIndex;
  int levelBase;
  static String currentFile;

  private void loadStage(int phase) throws Exception {
    int highlight = phase;

    if (phase > 15) {
      phase = 15;
    }

    final boolean quickStart = options[4] == 2 || rising || attracting;

    switch (phase) {
      case 0:
        if (rising) {
          unload(false);
        }
        selectFile(currentFile, 2);
        if (needsSpriteLoad) {
          player.spriteSlot = 7;
          options[0] = 7;
          releaseSprites();
        }
        if (!changed && !rising) {
          break;
        }
        state = 2;
        break;

      case 1: {
        int currentOption = options[4];
        int variant = options[5];
        if (currentOption == 0) {
          int quickOption = options[7];
          int quickVar1 = options[1];
          if (variant == 0) {
            if (quickOption == 0) {
              options[9] = 10;
              options[10] = 20;
            } else if (quickOption == 1) {
              options[9] = 50;
              options[10] = 100;
            } else {
              options[9] = 100;
              options[10] = 200;
            }
            options[2] = 0 + quickVar1;
          } else {
            options[2] = 3 + quickVar1;
            options[8] = 1;
          }
          if (quickVar1 == 0) {
            options[11] = 30;
          } else if (quickVar1 == 1) {
            options[11] = 60;
          } else {
            options[11] = 100;
          }
          options[12] = 8;
          options[13] = 1;
          startValue = 0;
          lastRow = 0;
          delta = 0;
        } else if (currentOption == 1) {
          int field = options[6];
          if (variant == 0) {
            options[2] = levelTable[field][0];
            options[9] = levelTable[field][6];
            options[10] = levelTable[field][7];
            options[11] = levelTable[field][1];
            options[12] = levelTable[field][2];
            options[13] = levelTable[field][3];
            startValue = levelBase;
            placeLevel(1, levelOffset(1) - levelBase);
          } else {
            options[2] = stageTable[field][0];
            options[8] = stageTable[field][4];
            options[11] = stageTable[field][1];
            options[12] = stageTable[field][2];
            options[13] = stageTable[field][3];
            options[3] = 0;
            startValue = stageTable[field][5];
          }
          lastRow = 0;
          delta = 0;
        } else {
          int custom2 = options[1];
          if (custom2 == 0)
            options[11] = 30;
          else if (custom2 == 1)
            options[11] = 60;
          else
            options[11] = 100;
          options[8] = 1;
        }
        int dataIndex = options[2];
        openResource("/13");
        Inventory2.dataBuffer = (byte[]) readObject(dataIndex);
        closeResource();
        initBuffers();
        player = new Inventory2(options);
        card = new Inventory((byte) 13, player, 0);
        if (!quickStart || attracting) {
          player.setCounts(buffer1);
          player.reset();
        }
        player.setupSlots(card, buffer1, levelBase);
        if (restoring) {
          // Restore the saved game from saveData
          player.level = saveData[384];
          player.row = saveData[385];
          player.score = readInt(saveData, 386);
          if (player.kind == 1) {
            player.tileX = Inventory2.offsetTable[player.row * 3 + 0];
            player.tileY = Inventory2.offsetTable[player.row * 3 + 1];
          }
          for (int i = 0; i < player.itemIds.length; i++) {
            player.itemIds[i] = saveData[480 + i];
            player.itemArgs[i] = saveData[489 + i];
            player.itemFlags[i] = saveData[498 + i];
          }
          for (int i = 0; i < spriteIds.length; i++) {
            spriteIds[i] = saveData[551 + i];
          }
          spriteSelection = saveData[559];
          for (int i = 0; i < 9; i++) {
            int rank = i * 10;
            int animation;
            if ((animation = readInt(saveData, 387 + rank + 6)) == -1) {
              player.items[i] = null;
              player.itemIds[i] = -1;
              player.itemArgs[i] = 0;
              player.itemFlags[i] = 0;
            } else {
              Inventory item = player.items[i];
              item.left = saveData[387 + rank + 0];
              item.top = saveData[387 + rank + 1];
              item.direction = saveData[387 + rank + 2];
              item.size = saveData[387 + rank + 3];
              item.walkSpeed = saveData[387 + rank + 5];
              item.jumpSpeed = saveData[387 + rank + 4];
              item.setAnimation(animation);
              if (i != 0) {
                byte sprite = player.itemIds[i];
                byte dx = player.itemArgs[i];
                byte dy = player.itemFlags[i];
                if (player.mode == 2 || attracting) {
                  sprite = (byte) spriteIds[spriteSelection];
                }
                item.activeFrame = Inventory2.combinedCode(dx, dy, sprite);
                item.spriteId = sprite;
                item.velocityX = dx;
                item.velocityY = dy;
              }
              if (item.spriteId != 11 && item.spriteId != 12) {
                item.velocityX = -1;
                item.velocityY = 0;
              }
            }
          }
          player.spawnX = saveData[477];
          player.spawnY = saveData[478];
          player.spawnZ = saveData[479];
          for (int i = 0; i < 4; i++) {
            player.orbLevels[i] = readInt(saveData, 507 + i * 4);
          }
          for (int i = 0; i < 4; i++) {
            player.orbCounts[i] = readInt(saveData, 523 + i * 4);
          }
          for (int i = 0; i < player.bounceFlags.length; i++) {
            player.bounceFlags[i] = saveData[539 + i] != 0;
          }
          player.buttonTimer = saveData[550];
          for (int i = 0; i < extraValues.length; i++) {
            extraValues[i] = readInt(saveData, 560 + i * 4);
          }
          bestTimeA = saveData[620];
          for (int i = 0; i < 5; i++) {
            bestRows[i] = saveData[621 + i];
            bestScores[i] = saveData[626 + i];
          }
          lastFrame = readInt(saveData, 631);
          pulse = saveData[635];
          for (int i = 0; i < 5; i++) {
            rangeList[i] = saveData[636 + i];
            rangeCount[i] = saveData[641 + i];
          }
          totalDelta = readInt(saveData, 646);
          confirmIndex = saveData[650];
          for (int i = 0; i < 5; i++) {
            phaseCounts[i] = saveData[651 + i];
            phaseDeltas[i] = saveData[656 + i];
          }
          if (player.score > 60) {
            scoreCount = 60;
          } else {
            scoreCount = player.score;
          }
          for (int i = 0; i < 60; i++) {
            scoreHistory[i] = readInt(saveData, 661 + i * 4);
          }
          Inventory2.pageIndex = saveData[901];
          for (int i = 0; i < 9; i++) {
            Inventory2.pageOffsets[i] = readInt(saveData, 902 + i * 4);
          }
        }
        break;
      }

      case 2: {
        if (quickStart) {
          openResource("/9");
          int fileId = spriteIds[spriteSelection];
          spritesG[0 + fileId] = new Sprite();
          spritesG[0 + fileId].load(readBytes(0 + fileId), 0);
          closeResource();
          break;
        }
        int mode = options[4];
        byte[] ids;
        int[] list = new int[(ids = player.itemIds).length];
        for (int i2 = 0; i2 < list.length; i2++) {
          list[i2] = ids[i2];
        }
        int[] order = shuffledIndices(list);
        openResource("/7");
        for (int i2 = 0; i2 < ids.length; i2++) {
          byte id;
          if ((id = ids[order[i2]]) != -1 && spritesD[0 + id] == null) {
            spritesD[0 + id] = new Sprite();
            if (mode == 1 && 0 + id == 13) {
              spritesD[0 + id].load(readBytes(0 + id + ((stageInfo[stageIndex][0] & ~0xffffff) >> 24)), 0);
            } else {
              spritesD[0 + id].load(readBytes(0 + id), 0);
            }
          }
        }
        if (spritesD[11] != null) {
          for (int i3 = 0; i3 < 9; i3++) {
            byte[] frame = readBytes(15 + i3);
            spritesD[11].loadFrame(i3, frame);
          }
        }
        if (spritesD[12] != null) {
          for (int i4 = 0; i4 < 6; i4++) {
            byte[] frame = readBytes(24 + i4);
            spritesD[12].loadFrame(i4, frame);
          }
        }
        closeResource();
        break;
      }

      case 3: {
        if (quickStart) {
          int fileId = spriteIds[spriteSelection];
          openResource("/8");
          if (spritesE[0 + fileId] == null) {
            spritesE[0 + fileId] = new Sprite();
            spritesE[0 + fileId].load(readBytes(0 + fileId), 0);
          }
          closeResource();
        } else {
          byte[] ids;
          int[] list = new int[(ids = player.itemIds).length];
          for (int i2 = 0; i2 < list.length; i2++) {
            list[i2] = ids[i2];
          }
          int[] order = shuffledIndices(list);
          openResource("/8");
          for (int i2 = 0; i2 < ids.length; i2++) {
            byte id;
            if ((id = ids[order[i2]]) != -1 && id != 13 && spritesE[0 + id] == null) {
              spritesE[0 + id] = new Sprite();
              spritesE[0 + id].load(readBytes(0 + id), 0);
            }
          }
          closeResource();
        }
        if (changed) {
          if (needsSpriteLoad) {
            state = 7;
          } else {
            state = 15;
          }
        }
        if (rising) {
          state = 7;
        }
        break;
      }

      case 4:
        spritesC[2] = null;
        openResource("/2");
        spritesC[0] = new Sprite();
        spritesC[0].load(readBytes(0), 0);
        spritesC[2] = new Sprite();
        spritesC[2].load(readBytes(2), 0);
        closeResource();
        break;

      case 5:
        spritesC[0].setFrame(0, 1, -1, -1);
        spritesC[0].build();
        spritesC[2].setFrame(0, 1, -1, -1);
        spritesC[2].setFrame(1, 1, -1, -1);
        spritesC[2].build();
        break;

      case 6: {
        String b = "/2";
        openResource(b);
        byte[] data = null;
        data = (byte[]) readObject(3);
        spritesC[0].loadBytes(data);
        data = (byte[]) readObject(5);
        spritesC[2].loadBytes(data);
        spritesC[2].setStride(spritesC[2].size() / 6);
        closeResource();
        break;
      }

      case 7: {
        byte spriteSlot = player.spriteSlot;
        if (quickStart) {
          String b;
          b = "/10";
          openResource(b);
          int fileId = currentSlot();
          if (spritesF[11] == null) {
            spritesF[11] = new Sprite();
            spritesF[11].load(readBytes(11), 0);
            spritesF[11].setFrame(fileId, 0, -1, -1);
            spritesF[11].build();
            spritesF[11].setOffset(fileId);
          }
          if (spritesF[10] == null) {
            spritesF[10] = new Sprite();
            spritesF[10].load(readBytes(10), 0);
            spritesF[10].setFrame(fileId, 0, -1, -1);
            spritesF[10].build();
            spritesF[10].setOffset(fileId);
          }
          closeResource();
          if (rising) {
            state = 11;
          }
        } else {
          loadCards(spriteSlot);
        }
        break;
      }

      case 8:
        if (quickStart) {
          break;
        }
        loadFrames();
        break;

      case 9:
        if (quickStart) {
          break;
        }
        drawFrames();
        break;

      case 10:
        if (quickStart) {
          break;
        }
        buildCardSprites();
        if (needsSpriteLoad) {
          state = 15;
        }
        break;

      case 11:
        openResource("/6");
        if (!rising) {
          spritesB[0] = new Sprite();
          spritesB[0].load(readBytes(0), 0);
          spritesB[1] = new Sprite();
          spritesB[1].load(readBytes(1), 0);
          spritesB[2] = new Sprite();
          spritesB[2].load(readBytes(2), 0);
          spritesB[3] = new Sprite();
          spritesB[3].load(readBytes(3), 0);
          spritesB[4] = new Sprite();
          spritesB[4].load(readBytes(4), 0);
          spritesB[5] = new Sprite();
          spritesB[5].load(readBytes(5), 0);
          spritesB[6] = new Sprite();
          spritesB[6].load(readBytes(6), 0);
          spritesB[8] = new Sprite();
          spritesB[8].load(readBytes(8), 0);
          spritesB[9] = new Sprite();
          spritesB[9].load(readBytes(9), 0);
        }
        if (!quickStart) {
          spritesB[10] = new Sprite();
          spritesB[10].load(readBytes(10), 0);
        } else {
          spritesB[7] = new Sprite();
          spritesB[7].load(readBytes(7), 0);
          dialogSfx = new SoundPlayer();
          dialogSfx.attach(spritesB[7]);
          dialogSfx.setPosition(0, -1);
        }
        if (!rising) {
          spritesB[11] = new Sprite();
          spritesB[11].load(readBytes(11), 0);
          byte[] frame0, frame1, frame2;
          frame0 = readBytes(12);
          frame1 = readBytes(13);
          frame2 = readBytes(14);
          spritesB[5].loadFrame(0, frame0);
          spritesB[5].loadFrame(1, frame1);
          spritesB[5].loadFrame(2, frame2);
        }
        closeResource();
        break;

      case 12:
        if (!rising) {
          spritesB[0].setFrame(0, 0, -1, -1);
          spritesB[0].build();
          spritesB[1].setFrame(0, 0, -1, -1);
          spritesB[1].build();
          spritesB[2].setFrame(0, 0, -1, -1);
          spritesB[2].build();
          spritesB[3].setFrame(0, 0, -1, -1);
          spritesB[3].setFrame(1, 0, -1, -1);
          spritesB[3].build();
          spritesB[4].setFrame(0, 0, -1, -1);
          spritesB[4].build();
          spritesB[5].setFrame(0, 0, -1, -1);
          spritesB[5].build();
          spritesB[6].setFrame(0, 0, -1, -1);
          spritesB[6].build();
          for (int i = 0; i < 7; i++) {
            spritesB[8].setFrame(i, 0, -1, -1);
          }
          spritesB[8].build();
          spritesB[9].setFrame(0, 0, -1, -1);
          spritesB[9].build();
        }
        if (!quickStart) {
          spritesB[10].setFrame(0, 0, -1, -1);
          spritesB[10].build();
        } else {
          spritesB[7].setFrame(0, 0, -1, -1);
          spritesB[7].build();
        }
        if (!rising) {
          spritesB[11].setFrame(0, 0, -1, -1);
          spritesB[11].build();
        }
        if (rising) {
          state = 15;
        }
        break;

      case 13: {
        soundSet = currentSlot();
        String b = "/3";
        SoundPlayer.play(b, 1);
        SoundPlayer.play(b, 2);
        SoundPlayer.play(b, 3);
        SoundPlayer.play(b, 4 + soundSet);
        SoundPlayer.play(b, 13);
        SoundPlayer.play(b, 14);
        SoundPlayer.play(b, 15);
        SoundPlayer.play(b, 16);
        SoundPlayer.play(b, 20);
        SoundPlayer.play(b, 21);
        SoundPlayer.play(b, 22);
        SoundPlayer.play(b, 23);
        break;
      }

      case 14:
        openResource("/1");
        Inventory.blob = readBytes(0);
        Inventory.cellSize = 8;
        Inventory.offsetX = readInt(Inventory.blob, 0);
        Inventory.offsetY = readInt(Inventory.blob, 4);
        closeResource();
        Inventory.scaleTable = new int[13][13];
        for (int i = 0; i < 13; i++) {
          for (int i2 = 0; i2 < 13; i2++) {
            Inventory.scaleTable[i][i2] = (Inventory2.sourceTable[i][i2] << 10) * 1000 / 10240;
          }
        }
        break;

      case 15: {
        Inventory[] items = player.items;
        if (quickStart && highlight == 15) {
          if (player.mode != 2) {
            Inventory inv = null;
            for (int i = 0; i < items.length; i++) {
              if (items[i] != null && items[i].isPlaced()) {
                inv = items[i];
                items[i] = null;
                break;
              }
            }
            items[1] = inv;
            int slot = inv.slot;
            player.itemIds[slot] = -1;
            player.itemArgs[slot] = 0;
            player.itemFlags[slot] = 0;
            player.itemIds[1] = inv.spriteId;
            player.itemArgs[1] = (byte) inv.velocityX;
            player.itemFlags[1] = (byte) inv.velocityY;
            inv.slot = 1;
          }
          player.modified = true;
          mover = items[1];
          mover.setAnimation(mover.lastFrame());
          mover.timer = 32;
        }
        int m = highlight - 15;
        if (items[m] != null && items[m].isMoving()) {
          items[m].reset();
          items[m].timer = 1;
          items[m].frame = items[m].lastFrame();
        }
        if (restoring && m == 8) {
          player.flush();
        }
        break;
      }

      default:
        break;
    }
  }

  private void unload(boolean phase) throws Exception {
    releaseSprites();
    if (phase) {
      spritesC[0] = null;
    }
    spritesB[0] = null;
    spritesB[1] = null;
    spritesB[10] = null;
    if (phase) {
      spritesB[2] = null;
      spritesB[3] = null;
      spritesB[4] = null;
      spritesB[5] = null;
      spritesB[6] = null;
      spritesB[8] = null;
      spritesB[9] = null;
      spritesB[11] = null;
      spritesB[7] = null;
      dialogSfx = null;
    }
    if (phase) {
      Inventory.blob = null;
      for (int i = 0; i < 13; i++) {
        if (Inventory.scaleTable != null) {
          Inventory.scaleTable[i] = null;
        }
      }
      Inventory.scaleTable = (int[][]) null;
    }
    if (player != null) {
      int i;
      if (phase) {
        player.extras = null;
        for (i = 0; i < player.items.length; i++) {
          player.items[i] = null;
        }
        card = null;
        mover = null;
        for (i = 0; i < 30; i++) {
          spritesD[i] = null;
        }
      } else {
        for (i = 0; i < player.items.length; i++) {
          if (player.items[i] != null) {
            player.items[i].owner = null;
          }
        }
        for (i = 0; i < 30; i++) {
          spritesD[i] = null;
        }
      }
      for (i = 0; i < 30; i++) {
        spritesG[i] = null;
      }
      for (i = 0; i < 13; i++) {
        spritesE[i] = null;
      }
      if (phase) {
        Inventory2.dataBuffer = null;
        player.cache = null;
        player = null;
      }
    }
    SoundPlayer.stopAll();
    if (phase) {
      SoundPlayer.release(3);
      SoundPlayer.release(1);
      SoundPlayer.release(2);
      SoundPlayer.release(4 + soundSet);
      SoundPlayer.release(13);
      SoundPlayer.release(14);
      SoundPlayer.release(15);
      SoundPlayer.release(16);
      SoundPlayer.release(20);
      SoundPlayer.release(21);
      SoundPlayer.release(22);
      SoundPlayer.release(23);
    }
    clearCache();
  }

  private int currentSlot() {
    return options[4] != 2 ? player.spriteSlot : spriteSelection;
  }

  // Ensure all tiles in the sprite are populated for the given slot
  static void fillMissing(Sprite sprite, int baseFrame, int slot) {
    int adjustedSlot = sprite.tableIndex();
    for (int i = 0; i < sprite.slotCount(baseFrame); i++) {
      int tile = sprite.entryAt(baseFrame, i);
      for (int j = 0; j < sprite.cellCount(tile); j++) {
        int tileSlot = sprite.cellAt(tile, j);
        if (adjustedSlot >= 0) {
          tileSlot = sprite.remap[adjustedSlot][tileSlot];
        }
        if (sprite.getFrame(tileSlot, slot) == null) {
          sprite.setFrame(slot, tileSlot, tileSlot, -1);
        }
      }
    }
  }

  // Clear the given slot's frames for every tile used by the base frame
  static void releaseMatching(Sprite sprite, int baseFrame, int slot) {
    int adjustedSlot = sprite.tableIndex();
    for (int i = 0; i < sprite.slotCount(baseFrame); i++) {
      int tile = sprite.entryAt(baseFrame, i);
      for (int j = 0; j < sprite.cellCount(tile); j++) {
        int tileSlot = sprite.cellAt(tile, j);
        if (adjustedSlot >= 0) {
          tileSlot = sprite.remap[adjustedSlot][tileSlot];
        }
        if (sprite.getFrame(tileSlot, slot) != null) {
          sprite.clearFrame(slot, tileSlot);
        }
      }
    }
  }
}
