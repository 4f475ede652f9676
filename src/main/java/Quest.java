/*
 * Holds the quest table read from a binary stream and turns the current quest into text for the
 * quest giver. load() fills the static quests array by record id. talk() picks the entry named by
 * story switch 45 and builds its text with describe(). When the quest's goal switch is set, talk()
 * pays the rewards through grant() and the hero, then advances switch 45. Text is built with '|'
 * between lines, and only talk() turns those bars into newlines.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Quest {
   /**
    * Indexed by the byte id each record carries, not by read order, so ids must lie in 0..126;
    * slots no record names stay null, which talk() reports as no further quests.
    */
   public static Quest[] quests = new Quest[127];
   public short code;
   /** The story switch (GameState.switches index) that marks the quest done when non-zero. */
   public byte goal;
   public String title;
   public String summary;
   /**
    * -32768 (Short.MIN_VALUE) in a type or ref field marks that reward slot as absent; load()
    * overwrites it only when the slot's flag byte is 1.
    */
   public short rewardType1 = -32768;
   public short rewardValue1;
   public short rewardType2 = -32768;
   public short rewardValue2;
   public short rewardRef1 = -32768;
   public short rewardCount1;
   public short rewardRef2 = -32768;
   public short rewardCount2;
   /**
    * Set by talk() to the quest number it reads, then to the next number once a quest completes;
    * stays -1 until talk() first runs.
    */
   public static int selectedIndex = -1;
   public static String introLabel = "任务简介:";
   public static String rewardLabel = "任务奖励:";

   /**
    * Builds bar-separated lines: intro label, summary, reward label, then one entry per present
    * reward; e.g. type 10 with value 50 adds "金钱+50|". A type with no case here adds only its
    * value. trim() strips whitespace only, so the last bar stays and talk() turns it into a
    * trailing newline.
    */
   public final String describe() {
      StringBuffer text;
      (text = new StringBuffer()).append(new StringBuffer().append(introLabel).append("|").toString());
      text.append(new StringBuffer().append(this.summary).append("|").toString());
      text.append(new StringBuffer().append(rewardLabel).append("|").toString());
      StringBuffer rewards = new StringBuffer();
      if(this.rewardType1 != -32768) {
         switch(this.rewardType1) {
         case 0:
            rewards.append("等级+");
            break;
         case 2:
            rewards.append("生命值+");
            break;
         case 3:
            rewards.append("最大生命值+");
            break;
         case 4:
            rewards.append("体力值+");
            break;
         case 5:
            rewards.append("最大体力值+");
            break;
         case 9:
            rewards.append("经验值+");
            break;
         case 10:
            rewards.append("金钱+");
         }

         rewards.append(new StringBuffer().append(this.rewardValue1).append("|").toString());
      }

      if(this.rewardType2 != -32768) {
         switch(this.rewardType2) {
         case 0:
            rewards.append("等级+");
            break;
         case 2:
            rewards.append("生命值+");
            break;
         case 3:
            rewards.append("最大生命值+");
            break;
         case 4:
            rewards.append("体力值+");
            break;
         case 5:
            rewards.append("最大体力值+");
            break;
         case 9:
            rewards.append("经验值+");
            break;
         case 10:
            rewards.append("金钱+");
         }

         rewards.append(new StringBuffer().append(this.rewardValue2).append("|").toString());
      }

      if(this.rewardRef1 != -32768) {
         // Item names come from a fresh item built from the ref, followed by " * " and the count.
         rewards.append(Item.createItem((short)1, this.rewardRef1).getName());
         rewards.append(" * ");
         rewards.append(this.rewardCount1);
         rewards.append("|");
      }

      if(this.rewardRef2 != -32768) {
         rewards.append(Item.createItem((short)0, this.rewardRef2).getName());
         rewards.append(" * ");
         rewards.append(this.rewardCount2);
         rewards.append("|");
      }

      // Reached only when all four reward slots are absent.
      if(rewards.length() == 0) {
         rewards.append("没有奖励!");
      }

      text.append(rewards.toString().trim());
      return text.toString();
   }

   /**
    * Reads a short record count, then per record: byte id, byte goal, title, summary, two more UTF
    * strings, and four optional reward blocks, each led by a flag byte where only 1 means data
    * follows. Stat blocks are short type, one byte, short value; item blocks are short ref and
    * short count. A repeated id replaces the earlier quest.
    */
   public static void load(DataInputStream in) throws IOException {
      short count = in.readShort();

      for(int n = 0; n < count; ++n) {
         byte id = in.readByte();
         // Skipped strings must still be consumed to keep the stream aligned with the record layout.
         Quest quest = new Quest();
         quests[id] = quest;
         quest.goal = in.readByte();
         quest.title = in.readUTF();
         quest.summary = in.readUTF();
         in.readUTF();
         in.readUTF();
         if(in.readByte() == 1) {
            quest.rewardType1 = in.readShort();
            // Read only to move the stream past it.
            in.readByte();
            quest.rewardValue1 = in.readShort();
         }

         if(in.readByte() == 1) {
            quest.rewardType2 = in.readShort();
            in.readByte();
            quest.rewardValue2 = in.readShort();
         }

         if(in.readByte() == 1) {
            quest.rewardRef1 = in.readShort();
            quest.rewardCount1 = in.readShort();
         }

         if(in.readByte() == 1) {
            quest.rewardRef2 = in.readShort();
            quest.rewardCount2 = in.readShort();
         }
      }

   }

   /**
    * What the quest giver says: the current quest (its number kept in story switch 45, so saves
    * keep it) as describe() lines. A quest whose goal is met pays its rewards once here and the
    * next talk gives the next quest.
    */
   public static String talk(Hero hero) {
      // Switch 45 must stay within 0..126, the table's size, or the lookup throws.
      Quest quest = quests[selectedIndex = GameState.switches[45]];
      if(quest == null) {
         return "没有新的任务了。";
      }

      String text = quest.describe();
      if(GameState.switches[quest.goal] != 0) {
         grant(hero, quest.rewardType1, quest.rewardValue1);
         grant(hero, quest.rewardType2, quest.rewardValue2);
         if(quest.rewardRef1 != -32768) {
            // The first item reward goes in as one stack of rewardCount1; the second is added one
            // piece per count through addEquipment, so a count of 0 adds none.
            hero.addItems(Item.createItem((short)1, quest.rewardRef1), quest.rewardCount1, true);
         }

         for(int n = 0; quest.rewardRef2 != -32768 && n < quest.rewardCount2; ++n) {
            hero.addEquipment(Item.createItem((short)0, quest.rewardRef2), true);
         }

         // Advancing switch 45 is what keeps this quest from paying again on the next talk;
         // selectedIndex follows it to the next number.
         selectedIndex = ++GameState.switches[45];
         // The bar makes the completion notice its own first line after the replace below.
         text = "任务完成!|" + text;
      }

      return text.replace('|', '\n');
   }

   /** Pays an exp (9) or gold (10) reward; describe() labels other types, which nothing grants. */
   private static void grant(Hero hero, short type, short value) {
      if(type == 9) {
         hero.addExp(value);
      } else if(type == 10) {
         hero.gainGold(value);
      }
   }
}
