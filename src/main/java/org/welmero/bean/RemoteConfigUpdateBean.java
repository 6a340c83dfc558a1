/*
 * Turns a table-based update description into Parcelable beans. The outer bean holds a name, a
 * count and a list of ModuleBean. Each module adds a list of ConfigUpdateBean to the base name,
 * stamp and size. Every level is built either from its table object or from a Parcel, and each
 * writeToParcel writes fields in the order its Parcel constructor reads them, with typed lists
 * nested inside. A config value arrives as a string and is parsed to an int, falling back to 0.
 */
package org.welmero.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.schema.EntryTable;
import app.schema.ItemTable;
import app.schema.NameTable;

import java.util.ArrayList;
import java.util.List;

public class RemoteConfigUpdateBean implements Parcelable {
    public static final Parcelable.Creator<RemoteConfigUpdateBean> CREATOR = new Parcelable.Creator<RemoteConfigUpdateBean>() {
        @Override
        public RemoteConfigUpdateBean createFromParcel(Parcel source) {
            return new RemoteConfigUpdateBean(source);
        }

        @Override
        public RemoteConfigUpdateBean[] newArray(int size) {
            return new RemoteConfigUpdateBean[size];
        }
    };
    public final String name;
    public final int count;

    public final List<ModuleBean> modules = new ArrayList<>();

    /**
     * Reads name, then count, then the module list, mirroring writeToParcel. readTypedList appends
     * into the list already created by the field initializer.
     */
    public RemoteConfigUpdateBean(Parcel source) {
        this.name = source.readString();
        this.count = source.readInt();
        source.readTypedList(modules, ModuleBean.CREATOR);
    }

    /**
     * count is copied from the table as given and is not compared with the number of modules built
     * below.
     */
    public RemoteConfigUpdateBean(ItemTable itemTable) {
        this.name = itemTable.getName();
        this.count = itemTable.getCount();

        final int entriesLength = itemTable.getEntriesLength();
        for (int i = 0; i < entriesLength; i++) {
            modules.add(new ModuleBean(itemTable.getEntry(i)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.count);
        dest.writeTypedList(this.modules);
    }

    @Override
    public String toString() {
        return "";
    }

    public static class ConfigUpdateBean implements Parcelable {
        public static final Parcelable.Creator<ConfigUpdateBean> CREATOR = new Parcelable.Creator<ConfigUpdateBean>() {
            @Override
            public ConfigUpdateBean createFromParcel(Parcel source) {
                return new ConfigUpdateBean(source);
            }

            @Override
            public ConfigUpdateBean[] newArray(int size) {
                return new ConfigUpdateBean[size];
            }
        };
        public final String name;
        public final String label;
        public final int value;

        public ConfigUpdateBean(NameTable nameTable) {
            this.name = nameTable.getName();
            this.label = nameTable.getLabel();
            // A null or non-numeric value such as "abc" prints the stack trace and becomes 0, so a
            // stored 0 cannot be told apart from a failed parse.
            int iValue;
            try {
                iValue = Integer.parseInt(nameTable.getValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                iValue = 0;
            }
            this.value = iValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.label);
            dest.writeInt(this.value);
        }

        public ConfigUpdateBean(Parcel in) {
            this.name = in.readString();
            this.label = in.readString();
            this.value = in.readInt();
        }

        @Override
        public String toString() {
            return "";
        }
    }

    public static class ModuleBean extends BaseModuleBean {
        /**
         * Hides BaseModuleBean.CREATOR, so a typed list of modules is rebuilt as ModuleBean with
         * its config list rather than as the base class.
         */
        public static final Parcelable.Creator<ModuleBean> CREATOR = new Parcelable.Creator<ModuleBean>() {
            @Override
            public ModuleBean createFromParcel(Parcel source) {
                return new ModuleBean(source);
            }

            @Override
            public ModuleBean[] newArray(int size) {
                return new ModuleBean[size];
            }
        };

        public final List<ConfigUpdateBean> configs = new ArrayList<>();

        /**
         * Reached only through CREATOR. super reads the base fields first and the config list
         * comes after them, the same order writeToParcel uses.
         */
        private ModuleBean(Parcel in) {
            super(in);
            in.readTypedList(this.configs, ConfigUpdateBean.CREATOR);
        }

        /**
         * getItemsLength is called again on every loop pass. Each table item becomes one
         * ConfigUpdateBean, in table order.
         */
        public ModuleBean(EntryTable entryTable) {
            super(entryTable.getName(), entryTable.getStamp(), entryTable.getSize());

            for (int j = 0; j < entryTable.getItemsLength(); j++) {
                configs.add(new ConfigUpdateBean(entryTable.getItem(j)));
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Base fields go first so that the Parcel constructor, which calls super(in) before
            // reading the list, reads them back in step.
            super.writeToParcel(dest, flags);
            dest.writeTypedList(this.configs);
        }

        @Override
        public String toString() {
            return "";
        }
    }
}
