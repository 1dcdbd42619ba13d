/*
 * Keeps errors, warnings and infos as insertion-ordered id-to-message maps and notifies Observers
 * after each change. Adding an id that already has a non-null message does nothing, so the first
 * message for an id stays; the message getters return the oldest remaining entry of their kind.
 * Single removals notify only when the id was present, while the bulk clears always notify.
 */
package com.obmenix.isxc.widgetutils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

public class ObservableErrorList extends Observable {

    /**
     * Package-private, so same-package code can edit it directly, but such edits send no
     * notification; the same holds for the maps returned by the getters.
     */
    final Map<String, String> errors = new LinkedHashMap<String, String>();

    final Map<String, String> warnings = new LinkedHashMap<String, String>();

    private final Map<String, String> infos = new LinkedHashMap<String, String>();

    public void addError(String id, String message) {
        // A stored null message reads as absent, so a later add for that id replaces it and
        // notifies again.
        if (errors.get(id) == null) {
            errors.put(id, message);
            setChanged();
            notifyObservers();
        }
    }

    /*
     * Notifies the observers without changing any of the lists.
     */
    public void notifyAllObservers() {
        setChanged();
        notifyObservers();
    }

    public void addWarning(String id, String message) {
        if (warnings.get(id) == null) {
            warnings.put(id, message);
            setChanged();
            notifyObservers();
        }
    }

    public void addInfo(String id, String message) {
        if (infos.get(id) == null) {
            infos.put(id, message);
            setChanged();
            notifyObservers();
        }
    }

    public String getErrorMessage() {
        String result = null;
        if (!errors.isEmpty()) {
            // LinkedHashMap keeps insertion order, so element 0 is the earliest still present: add
            // "a" then "b", remove "a", and b's message is returned.
            Object[] obj = errors.values().toArray();
            result = (String) obj[0];
        }
        return result;
    }

    public String getWarningMessage() {
        String result = null;
        if (!warnings.isEmpty()) {
            Object[] obj = warnings.values().toArray();
            result = (String) obj[0];
        }
        return result;
    }

    public String getInfoMessage() {
        String result = null;
        if (!infos.isEmpty()) {
            Object[] obj = infos.values().toArray();
            result = (String) obj[0];
        }
        return result;
    }

    public void removeError(String id) {
        if (errors.get(id) != null) {
            errors.remove(id);
            setChanged();
            notifyObservers();
        }
    }

    public void removeErrors() {
        errors.clear();
        setChanged();
        notifyObservers();
    }

    /**
     * clears everything and updates and notifies observers.
     */
    public void removeAll() {
        errors.clear();
        warnings.clear();
        // Unlike clear, this also empties infos.
        infos.clear();
        setChanged();
        notifyObservers();
    }

    public void removeWarning(String id) {
        if (warnings.get(id) != null) {
            warnings.remove(id);
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Removes the id from the errors and warnings and notifies the observers
     * if either of them held it.
     */
    public void remove(String id) {

        // One notification covers both maps; an id held only in infos is left alone and sends
        // nothing.
        if (errors.get(id) != null || warnings.get(id) != null) {
            errors.remove(id);
            warnings.remove(id);
            setChanged();
            notifyObservers();
        }
    }

    public void clear() {
        errors.clear();
        warnings.clear();
        setChanged();
        notifyObservers();
    }

    public Map<String, String> getErrors() {
        return errors;
    }

    public Map<String, String> getWarnings() {
        return warnings;
    }

    public Map<String, String> getInfos() {
        return infos;
    }
}
