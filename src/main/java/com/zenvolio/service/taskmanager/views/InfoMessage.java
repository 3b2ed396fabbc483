/*
 * Turns a batch of model change records into one text notice for the user, listing the trips and
 * locations that were added, updated or deleted. createMessage clears the shared collections and
 * routes each record, by operation and entity type, into three trip sets and three per-trip
 * location maps. It then renders them with formatMessage, clears the collections again and returns
 * the text. The recording methods drop redundant entries as they go, so the result depends on
 * record order: an update to an already added trip is dropped, and deleting a trip discards its
 * other entries. The collections are static and shared by the single instance from getInstance,
 * and only formatMessage is synchronized.
 */
package com.zenvolio.service.taskmanager.views;

import android.content.Context;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.taskmanager.data.DataModelUpdate;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Model for Information Messages
 * <p/>
 * Collects trip and location changes (added, updated, deleted) and formats them
 * into an info message that can be displayed in the GUI.
 */
public class InfoMessage {

    /**
     * Every list line is built from these as two spaces, a dash and a name, with sections
     * separated by blank lines.
     */
    private static final String NEWLINE = "\n";
    private static final String INDENT = "  ";

    // Record added trips
    private static TreeSet addedTrips;

    // Record updated trips
    private static TreeSet updatedTrips;

    // Record deleted trips
    private static TreeSet deletedTrips;

    // Added locations, indexed by Trip
    private static TreeMap addedLocations;

    // Updated locations, indexed by Trip
    private static TreeMap updatedLocations;

    // Deleted locations, indexed by Trip
    private static TreeMap deletedLocations;

    // Formatted message
    private String message = null;

    /**
     * Used only to look up the localized section headers and the trip label from string resources.
     */
    private Context context = null;

    /**
     * Created on the first getInstance call and reused afterwards, so all callers share one set of
     * recorded changes.
     */
    private static InfoMessage instance = null;

    private InfoMessage() {
        // The application context is fetched once here and kept for every later message.
        this.context = FWController.getInstance().getApplicationContext();

        initCollections();
    }

    /**
     * Replaces all six collections with empty ones. The sets and maps use natural ordering with no
     * comparator, so Trip must be Comparable, and that ordering decides both duplicate detection
     * and the order trips appear in the message.
     */
    private static void initCollections() {
        addedTrips = new TreeSet();
        updatedTrips = new TreeSet();
        deletedTrips = new TreeSet();
        addedLocations = new TreeMap();
        updatedLocations = new TreeMap();
        deletedLocations = new TreeMap();
    }

    /**
     * Get singleton instance
     */
    public static InfoMessage getInstance() {
        if (instance == null) {
            instance = new InfoMessage();
        }
        return instance;
    }


    /**
     * Create message from model updates provided
     *
     * @param updates
     * @return simple string containing the message to the user
     */
    public String createMessage(List updates) {
        // Sanity check
        if ((updates == null) || updates.isEmpty()) {
            // Returns null rather than an empty string for a null or empty list, and leaves any
            // recorded state untouched.
            return null;
        }

        // Clearing first keeps leftovers from direct calls to addTrip and the other public
        // recorders out of this message.
        this.reset();

        for (DataModelUpdate update : (List<DataModelUpdate>) updates) {
            System.out.println("Creating info message from updates :  " + update);
            // Operation codes 1, 2 and 3 mean add, update and delete, the same codes the
            // create...Update helpers write. Any other code is only logged and the record is
            // skipped.
            switch (update.getOperation()) {
                case 1:
                    recordAddition(update);
                    break;
                case 2:
                    recordUpdate(update);
                    break;
                case 3:
                    recordDeletion(update);
                    break;
                default:
                    System.out.println("InfoMessage.restoreFrom() unknown operation: " + update.getOperation());
            }
        }

        this.formatMessage();
        // The text is copied out before reset, because reset nulls the message field and empties
        // every collection.
        String toSend = this.message;
        this.reset();

        return toSend;
    }


    /**
     * Trip records go to addTrip. Location records go to addLocation with a parent Trip built from
     * the record's parent fields. Any other entity type is only logged.
     */
    private void recordAddition(DataModelUpdate update) {
        switch (update.getEntityType()) {
            // Trip
            case Entity.TYPE_TRIP:
                this.addTrip(createTrip(update));
                break;
            // Location
            case Entity.TYPE_LOCATION:
                this.addLocation(createParentTrip(update),
                        createLocation(update));
                break;
            default:
                System.out.println("InfoMessage.restoreFrom() unknown operation: " + update.getOperation());
        }
    }

    /**
     * Same routing as recordAddition, but into updateTrip and updateLocation.
     */
    private void recordUpdate(DataModelUpdate update) {
        switch (update.getEntityType()) {
            // Trip
            case Entity.TYPE_TRIP:
                this.updateTrip(createTrip(update));
                break;
            // Location
            case Entity.TYPE_LOCATION:
                this.updateLocation(createParentTrip(update),
                        createLocation(update));
                break;
            default:
                System.out.println("InfoMessage.restoreFrom() unknown operation: " + update.getOperation());
        }
    }

    /**
     * Same routing as recordAddition, but into deleteTrip and deleteLocation.
     */
    private void recordDeletion(DataModelUpdate update) {
        switch (update.getEntityType()) {
            // Trip
            case Entity.TYPE_TRIP:
                this.deleteTrip(createTrip(update));
                break;
            // Location
            case Entity.TYPE_LOCATION:
                this.deleteLocation(createParentTrip(update),
                        createLocation(update));
                break;
            default:
                System.out.println("InfoMessage.restoreFrom() unknown operation: " + update.getOperation());
        }
    }

    /**
     * Builds a fresh Trip carrying only the code and the normalized name, so it is matched against
     * earlier entries by Trip's own ordering and equality, not by object identity.
     */
    private Trip createTrip(DataModelUpdate update) {
        Trip trip = new Trip(update.getCode());
        trip.setCode(update.getCode());
        trip.setName(normalize(update.getName()));
        return trip;
    }

    private Location createLocation(DataModelUpdate update) {
        Location loc = new Location(update.getCode());
        loc.setCode(update.getCode());
        loc.setName(normalize(update.getName()));
        return loc;
    }

    /**
     * Built from the record's parent code and parent name rather than its own, and used as the map
     * key for the location.
     */
    private Trip createParentTrip(DataModelUpdate update) {
        Trip parent = new Trip(update.getParentCode());
        parent.setCode(update.getParentCode());
        parent.setName(normalize(update.getParentName()));
        return parent;
    }

    /**
     * These helpers do the reverse of createTrip and createLocation, producing records with the
     * same 1, 2 and 3 operation codes that createMessage dispatches on.
     */
    private DataModelUpdate addTripUpdate(Trip trip) {
        return this.createTripUpdate(1, trip);
    }

    private DataModelUpdate updateTripUpdate(Trip trip) {
        return this.createTripUpdate(2, trip);
    }

    private DataModelUpdate deleteTripUpdate(Trip trip) {
        return this.createTripUpdate(3, trip);
    }

    private DataModelUpdate createTripUpdate(int operation, Trip trip) {
        return new DataModelUpdate(operation,
                Entity.TYPE_TRIP,
                trip.getCode(),
                trip.getName());
    }

    private DataModelUpdate addLocationUpdate(Trip parent, Location loc) {
        return this.createLocationUpdate(1, parent, loc);
    }

    private DataModelUpdate updateLocationUpdate(Trip parent, Location loc) {
        return this.createLocationUpdate(2, parent, loc);
    }

    private DataModelUpdate deleteLocationUpdate(Trip parent, Location loc) {
        return this.createLocationUpdate(3, parent, loc);
    }

    private DataModelUpdate createLocationUpdate(int operation, Trip parent, Location loc) {
        // A null parent is replaced by a placeholder parent code with an empty name
        if (parent == null) {
            return new DataModelUpdate(
                    operation,
                    Entity.TYPE_LOCATION,
                    loc.getCode(),
                    loc.getName(),
                    "dummy",
                    "");
        } else {
            return new DataModelUpdate(
                    operation,
                    Entity.TYPE_LOCATION,
                    loc.getCode(),
                    loc.getName(),
                    parent.getCode(),
                    parent.getName());
        }
    }

    /**
     * Reset data model for formatting fresh message
     */
    public void reset() {
        // Nulling the message as well as the collections stops text from an earlier run from being
        // returned again.
        this.message = null;
        addedTrips.clear();
        updatedTrips.clear();
        deletedTrips.clear();
        addedLocations.clear();
        updatedLocations.clear();
        deletedLocations.clear();
    }

    /**
     * Add trip
     */
    public void addTrip(Trip trip) {
        // The collections are normally set up by the constructor. This guard recreates them if the
        // static fields are still unset.
        if (this.addedTrips == null) {
            initCollections();
        }

        // Consistency checks:
        if (!addedTrips.contains(trip)) {
            // Matching uses Trip's ordering, so when two trips compare equal the first object and
            // its name are the ones kept.
            addedTrips.add(trip);
        }
    }

    /**
     * Record an updated trip, unless it was already added or updated.
     */
    public void updateTrip(Trip trip) {
        if (this.addedTrips == null) {
            initCollections();
        }

        // Consistency checks:
        if (!addedTrips.contains(trip)) {
            // An update that arrives after the trip's addition is dropped. An update recorded
            // before the addition stays, so such a trip is listed under both added and updated.
            if (!updatedTrips.contains(trip)) {
                updatedTrips.add(trip);
            }
        }
    }

    /**
     * Add Location by parent trip, unless the parent trip was added.
     */
    public void addLocation(Trip parent, Location loc) {
        if (this.addedTrips == null) {
            initCollections();
        }

        // Consistency checks:
        // Early bailout if belongs to added trip.
        if ((parent != null) &&
                addedTrips.contains(parent)) {
            // Abort
            return;
        }

        // The map is keyed by parent Trip, and each value lists that trip's locations in arrival
        // order. A list is created only right before its first element is added, so no stored list
        // is ever empty, and the formatters rely on this when they call getFirst.
        LinkedList locations = (LinkedList) addedLocations.get(parent);
        if (locations == null) {
            locations = new LinkedList();
            addedLocations.put(parent, locations);
        }
        // Duplicate locations under one parent are found with equals through indexOf, unlike
        // trips, which are matched by ordering.
        if (locations.indexOf(loc) < 0) {
            locations.add(loc);
        }
    }

    /**
     * Record an updated Location by parent trip, unless the parent trip was updated.
     */
    public void updateLocation(Trip parent, Location loc) {
        if (this.addedTrips == null) {
            initCollections();
        }

        // Consistency checks:
        // Early bailout if belongs to updated trip.
        if ((parent != null) &&
                updatedTrips.contains(parent)) {
            // Abort
            return;
        }

        // The bailout here checks updatedTrips, not addedTrips, so a location updated under a
        // newly added trip is still listed.
        LinkedList locations = (LinkedList) updatedLocations.get(parent);
        if (locations == null) {
            locations = new LinkedList();
            updatedLocations.put(parent, locations);
        }
        if (locations.indexOf(loc) < 0) {
            locations.add(loc);
        }
    }

    /**
     * Record a deleted trip.
     * <p/>
     * Removes the trip from added and updated trips and drops all location changes recorded for it.
     */
    public void deleteTrip(Trip trip) {
        if (this.addedTrips == null) {
            initCollections();
        }

        // Consistency checks:
        if (!deletedTrips.contains(trip)) {
            // A trip that was added and then deleted appears only in the deleted section.
            addedTrips.remove(trip);
            updatedTrips.remove(trip);

            // Example: the records "update location L under trip A" and then "delete trip A" leave
            // only A under deleted trips, because A's entry in updatedLocations is dropped here.
            addedLocations.remove(trip);
            updatedLocations.remove(trip);
            deletedLocations.remove(trip);

            // A second delete of the same trip fails the contains check and changes nothing.
            deletedTrips.add(trip);
        }
    }

    /**
     * Record a deleted Location by parent trip, unless the parent trip was deleted.
     */
    public void deleteLocation(Trip parent, Location loc) {
        if (this.addedTrips == null) {
            initCollections();
        }

        // Consistency checks:
        // Early bailout if belongs to deleted trip.
        if ((parent != null) &&
                deletedTrips.contains(parent)) {
            // Abort
            return;
        }

        // A location deletion recorded before its trip's deletion is removed by deleteTrip, and
        // one recorded after it is skipped above. Either way, a deleted trip never also lists
        // deleted locations.
        LinkedList locations = (LinkedList) deletedLocations.get(parent);
        if (locations == null) {
            locations = new LinkedList();
            deletedLocations.put(parent, locations);
        }
        if (locations.indexOf(loc) < 0) {
            locations.add(loc);
        }
    }


    /**
     * Format the actual user message
     */
    public synchronized void formatMessage() {
        if (this.addedTrips == null) {
            initCollections();
        }

        // Sections are appended in a fixed order: added, then updated, then deleted. Each helper
        // adds a blank line only when text already precedes it, so the message never starts with
        // an empty line.
        StringBuffer info = new StringBuffer();

        // Added:
        appendAdded(info);

        // Updated:
        appendUpdated(info);

        // Deleted:
        appendDeleted(info);

        // Only the text is stored here. The collections are left as they are until createMessage
        // or a caller runs reset.
        this.message = info.toString();
    }

    private void appendAdded(StringBuffer info) {
        // New trips:
        if (addedTrips.size() > 0) {
            // A newline before the header leaves a blank line between this section and any earlier
            // one.
            if (info.length() > 0) {
                info.append(NEWLINE);
            }
            // The header is followed by two newlines, leaving a blank line before the first entry.
            info.append(context.getResources().getString(R.string.tmInfoMessageTripsAdded));
            info.append(NEWLINE);
            info.append(NEWLINE);

            // Entries come out in the TreeSet's natural order of Trip, not in arrival order.
            for (Trip trip : (TreeSet<Trip>) addedTrips) {
                info.append(INDENT);
                info.append("- ");
                info.append(trip.getName());
                info.append(NEWLINE);
            }
        }

        // New locations:
        if (addedLocations.size() > 0) {
            if (info.length() > 0) {
                info.append(NEWLINE);
            }
            info.append(context.getResources().getString(R.string.tmInfoMessageLocationsAdded));
            info.append(NEWLINE);
            info.append(NEWLINE);
            for (Map.Entry addedLocation : (Set<Map.Entry>) addedLocations.entrySet()) {
                Trip parent = (Trip) addedLocation.getKey();
                LinkedList locations = (LinkedList) addedLocation.getValue();
                // The trip label and name are written only for a parent that has a code. Otherwise
                // the location text starts the line on its own.
                if (parent.getCode() != null) {
                    info.append(context.getResources().getString(R.string.tripName) + " : " + parent.getName());
                }
                // Example: parent Rome with locations Hotel and Museum gives the label line, then
                // "  - Hotel" and "  - Museum" on lines of their own. With Hotel alone it gives
                // one line ending in " : Rome - Hotel".
                if (locations.size() > 1) {
                    if(parent!=null) {
                        info.append(NEWLINE);
                    }
                    for (Location location : (LinkedList<Location>) locations) {
                        info.append(INDENT);
                        info.append("- ");
                        info.append(location.getName());
                        info.append(NEWLINE);
                    }
                } else {
                    // Same line:
                    info.append(" - ");
                    // getFirst cannot fail here, because each list was created with one location
                    // already in it.
                    info.append(((Location) locations.getFirst()).getName());
                    info.append(NEWLINE);
                }
            }
        }
    }

    /**
     * Uses the same layout as appendAdded, with the updated-trips and updated-locations headers.
     */
    private void appendUpdated(StringBuffer info) {
        if (updatedTrips.size() > 0) {
            if (info.length() > 0) {
                info.append(NEWLINE);
            }
            info.append(context.getResources().getString(R.string.tmInfoMessageTripsUpdated));
            info.append(NEWLINE);
            info.append(NEWLINE);

            for (Trip trip : (TreeSet<Trip>) updatedTrips) {
                info.append(INDENT);
                info.append("- ");
                info.append(trip.getName());
                info.append(NEWLINE);
            }
        }

        if (updatedLocations.size() > 0) {
            if (info.length() > 0) {
                info.append(NEWLINE);
            }
            info.append(context.getResources().getString(R.string.tmInfoMessageLocationsUpdated));
            info.append(NEWLINE);
            info.append(NEWLINE);
            for (Map.Entry updatedLocation : (Set<Map.Entry>) updatedLocations.entrySet()) {
                Trip parent = (Trip) updatedLocation.getKey();
                LinkedList locations = (LinkedList) updatedLocation.getValue();
                if (parent.getCode() != null) {
                    info.append(context.getResources().getString(R.string.tripName) + " : " + parent.getName());
                }
                if (locations.size() > 1) {
                    if(parent!=null) {
                        info.append(NEWLINE);
                    }
                    for (Location location : (LinkedList<Location>) locations) {
                        info.append(INDENT);
                        info.append("- ");
                        info.append(location.getName());
                        info.append(NEWLINE);
                    }
                } else {
                    // Same line:
                    info.append(" - ");
                    info.append(((Location) locations.getFirst()).getName());
                    info.append(NEWLINE);
                }
            }
        }

    }

    /**
     * Uses the same layout as appendAdded, with the deleted headers. This section comes last in
     * the message.
     */
    private void appendDeleted(StringBuffer info) {
        if (deletedTrips.size() > 0) {
            if (info.length() > 0) {
                info.append(NEWLINE);
            }
            info.append(context.getResources().getString(R.string.tmInfoMessageTripsDeleted));
            info.append(NEWLINE);
            info.append(NEWLINE);

            for (Trip trip : (TreeSet<Trip>) deletedTrips) {
                info.append(INDENT);
                info.append("- ");
                info.append(trip.getName());
                info.append(NEWLINE);
            }
        }
        if (deletedLocations.size() > 0) {
            if (info.length() > 0) {
                info.append(NEWLINE);
            }
            info.append(context.getResources().getString(R.string.tmInfoMessageLocationsDeleted));
            info.append(NEWLINE);
            info.append(NEWLINE);
            for (Map.Entry deletedLocation : (Set<Map.Entry>) deletedLocations.entrySet()) {
                Trip parent = (Trip) deletedLocation.getKey();
                LinkedList locations = (LinkedList) deletedLocation.getValue();
                if (parent.getCode() != null) {
                    info.append(context.getResources().getString(R.string.tripName) + " : " + parent.getName());
                }
                if (locations.size() > 1) {
                    if(parent!=null) {
                        info.append(NEWLINE);
                    }
                    for (Location location : (LinkedList<Location>) locations) {
                        info.append(INDENT);
                        info.append("- ");
                        info.append(location.getName());
                        info.append(NEWLINE);
                    }
                } else {
                    // Same line:
                    info.append(" - ");
                    info.append(((Location) locations.getFirst()).getName());
                    info.append(NEWLINE);
                }
            }
        }
    }

    /**
     * Null becomes an empty string. Each newline, tab or space becomes exactly one space, with no
     * collapsing, so "Day\n\t1" becomes "Day  1" and every name stays on a single line of the
     * message.
     */
    private String normalize(String str) {
        if (str == null) {
            return "";
        } else {
            // Replace newlines, tabs and spaces with spaces
            return str.replaceAll("[\\n\\t ]", " ");
        }
    }
}
