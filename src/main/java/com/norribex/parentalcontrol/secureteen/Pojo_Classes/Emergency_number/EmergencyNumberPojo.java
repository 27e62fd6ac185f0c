/*
 * Holds a settings-applied flag and a list of name and number pairs. Only settingsApplied carries
 * Gson annotations; emergencyNumbers has none, so a Gson set to read only @Expose fields skips it,
 * while one with default naming maps it under the key emergencyNumbers.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Emergency_number;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EmergencyNumberPojo {

    @SerializedName("settingsApplied")
    @Expose
    private String settingsApplied ="-1";


    /**
     * Starts as an empty list, so the getter returns an empty list rather than null until
     * something sets it.
     */
    private List<EmergencyNumber> emergencyNumbers = new ArrayList<>();

    public List<EmergencyNumber> getEmergencyNumbers() {
        return emergencyNumbers;
    }

    public String getSettingsApplied() {
        return settingsApplied;
    }

    public void setEmergencyNumbers(List<EmergencyNumber> emergencyNumbers) {
        this.emergencyNumbers = emergencyNumbers;
    }

    public void setSettingsApplied(String settingsApplied) {
        this.settingsApplied = settingsApplied;
    }

    /**
     * Non-static inner class, so each instance is tied to an outer object; getName and setName use
     * contactName, and getNumber and setNumber use phoneNumber.
     */
    public class EmergencyNumber {
        private String contactName;
        private String phoneNumber;

        public String getName() {
            return contactName;
        }

        public String getNumber() {
            return phoneNumber;
        }

        public void setName(String name) {
            this.contactName = name;
        }

        public void setNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }
}
