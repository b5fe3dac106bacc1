/*
 * Holds the plain data types the database layer reads and writes, with public mutable fields that
 * the DAO implementations bind and fill directly. AiModel, ChatSession and ChatMessage also
 * implement Parcelable. In each, writeToParcel writes the fields in a fixed order and the Parcel
 * constructor reads them back in exactly that order, so the two lists must always change together.
 * Chat has neither a constructor nor parcelling and is filled field by field from a query.
 */
package ai.chat.open.chatbot.assistant.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rows of the tables `ai`, `chat_session` and `message` (see AppDatabase_Impl), and the chat list
 * row that ChatSessionDaoImpl reads from the join of chat_session and ai. The DAO implementations
 * bind and read these public fields.
 */
public class AIEntities {

    /** A row of `ai`: one chatbot. */
    public static class AiModel implements Parcelable {
        /**
         * Not set by the public constructor, so a new AiModel has id 0 until it is assigned. The
         * Parcel constructor and writeToParcel do carry it.
         */
        public long id;
        public String key;
        public String name;
        public String systemMessage;
        public String desc;
        public String profilePic;
        public double temperature;
        public String creator;
        public int visibility;
        public boolean hideSystemMessage;
        public String handle;
        public String voice;
        public long timeCreated;
        public long timeUpdated;

        /**
         * Parameter order differs from both field order and parcel order: key comes last here but
         * second in the Parcel, so positional edits need care.
         */
        public AiModel(String name, String systemMessage, String desc, String profilePic, double temperature, String creator, int visibility, boolean hideSystemMessage, String handle, String voice, long timeCreated, long timeUpdated, String key) {
            this.name = name;
            this.systemMessage = systemMessage;
            this.desc = desc;
            this.profilePic = profilePic;
            this.temperature = temperature;
            this.creator = creator;
            this.visibility = visibility;
            this.hideSystemMessage = hideSystemMessage;
            this.handle = handle;
            this.voice = voice;
            this.timeCreated = timeCreated;
            this.timeUpdated = timeUpdated;
            this.key = key;
        }

        /**
         * Must read in exactly writeToParcel's order. For example, swapping the reads of name and
         * key would silently exchange the two strings, since both are plain readString calls.
         */
        protected AiModel(Parcel in) {
            id = in.readLong();
            key = in.readString();
            name = in.readString();
            systemMessage = in.readString();
            desc = in.readString();
            profilePic = in.readString();
            temperature = in.readDouble();
            creator = in.readString();
            visibility = in.readInt();
            // Booleans travel as ints, 1 for true and 0 for false. Any non-zero value read back
            // counts as true.
            hideSystemMessage = in.readInt() != 0;
            handle = in.readString();
            voice = in.readString();
            timeCreated = in.readLong();
            timeUpdated = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(key);
            dest.writeString(name);
            dest.writeString(systemMessage);
            dest.writeString(desc);
            dest.writeString(profilePic);
            dest.writeDouble(temperature);
            dest.writeString(creator);
            dest.writeInt(visibility);
            dest.writeInt(hideSystemMessage ? 1 : 0);
            dest.writeString(handle);
            dest.writeString(voice);
            dest.writeLong(timeCreated);
            dest.writeLong(timeUpdated);
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written into the Parcel.
            return 0;
        }

        /**
         * Android requires this public static CREATOR for Parcelable. It rebuilds instances
         * through the protected Parcel constructor and creates typed arrays.
         */
        public static final Creator<AiModel> CREATOR = new Creator<AiModel>() {
            @Override
            public AiModel createFromParcel(Parcel in) {
                return new AiModel(in);
            }

            @Override
            public AiModel[] newArray(int size) {
                return new AiModel[size];
            }
        };
    }

    /** A row of `chat_session`: one conversation with an AI. */
    public static class ChatSession implements Parcelable {
        /**
         * Row key. Like AiModel.id, it is left at 0 by the public constructor.
         */
        public long sessionId;
        public long sessionAiId;
        public String title;
        public String lastMessage;
        public String draftMessage;
        public boolean pinned;
        public String background;
        public String theme;
        public long timeUpdated;
        public String model;

        /**
         * model comes before timeUpdated here but after it in the Parcel, and sessionId is not a
         * parameter.
         */
        public ChatSession(long sessionAiId, String title, String lastMessage, String draftMessage, boolean pinned, String background, String theme, String model, long timeUpdated) {
            this.sessionAiId = sessionAiId;
            this.title = title;
            this.lastMessage = lastMessage;
            this.draftMessage = draftMessage;
            this.pinned = pinned;
            this.background = background;
            this.theme = theme;
            this.model = model;
            this.timeUpdated = timeUpdated;
        }

        /**
         * Reads fields in writeToParcel's order, so the two methods must change together.
         */
        protected ChatSession(Parcel in) {
            sessionId = in.readLong();
            sessionAiId = in.readLong();
            title = in.readString();
            lastMessage = in.readString();
            draftMessage = in.readString();
            pinned = in.readInt() != 0;
            background = in.readString();
            theme = in.readString();
            timeUpdated = in.readLong();
            model = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(sessionId);
            dest.writeLong(sessionAiId);
            dest.writeString(title);
            dest.writeString(lastMessage);
            dest.writeString(draftMessage);
            dest.writeInt(pinned ? 1 : 0);
            dest.writeString(background);
            dest.writeString(theme);
            dest.writeLong(timeUpdated);
            dest.writeString(model);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChatSession> CREATOR = new Creator<ChatSession>() {
            @Override
            public ChatSession createFromParcel(Parcel in) {
                return new ChatSession(in);
            }

            @Override
            public ChatSession[] newArray(int size) {
                return new ChatSession[size];
            }
        };
    }

    /** A row of `message`: one message of a session. */
    public static class ChatMessage implements Parcelable {
        /**
         * 0 means not yet stored. ChatMessageDaoImpl binds it through nullif(?, 0), so SQLite
         * assigns a new id, while any other value overwrites the row with that id.
         */
        public long msgID;
        public String role;
        public String content;
        public long time;
        /**
         * Matched by getMessagesForSession and deleteMessagesBySession through the session_id
         * column.
         */
        public long sessionId;
        /**
         * Matched by countMessagesByAi and deleteMessagesByAi through the msg_ai_id column.
         */
        public long msgAiId;
        /** Not a column: set once text-to-speech has started reading this message. */
        public boolean ttsStarted;

        /**
         * Takes no msgID parameter. A message built here keeps msgID 0 until a caller assigns the
         * id returned by insertMessage, or until the DAO sets it while loading a row.
         */
        public ChatMessage(String role, String content, long time, long sessionId, long msgAiId) {
            this.role = role;
            this.content = content;
            this.time = time;
            this.sessionId = sessionId;
            this.msgAiId = msgAiId;
        }

        protected ChatMessage(Parcel in) {
            msgID = in.readLong();
            role = in.readString();
            content = in.readString();
            time = in.readLong();
            sessionId = in.readLong();
            msgAiId = in.readLong();
            // ttsStarted is parcelled though not stored. A message passed through a Parcel keeps
            // its flag, while one reloaded by the DAO starts false.
            ttsStarted = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(msgID);
            dest.writeString(role);
            dest.writeString(content);
            dest.writeLong(time);
            dest.writeLong(sessionId);
            dest.writeLong(msgAiId);
            dest.writeInt(ttsStarted ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
            @Override
            public ChatMessage createFromParcel(Parcel in) {
                return new ChatMessage(in);
            }

            @Override
            public ChatMessage[] newArray(int size) {
                return new ChatMessage[size];
            }
        };
    }

    /** A row of the chats list: a session joined with its AI's name and picture. */
    public static class Chat {
        /**
         * Has no constructor and no Parcelable support. Every field starts at its Java default (0,
         * false or null) until the reading code sets it.
         */
        public long sessionId;
        public String title;
        public String lastMessage;
        public String draftMessage;
        public boolean pinned;
        public long timeUpdated;
        public long aiId;
        public String aiName;
        public String aiProfilePic;
    }
}
