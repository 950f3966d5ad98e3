package se.melsanor.cs.ds.causa.models;

/**
 * A machine with CPUs, RAM, storage and network resources, ordered by its id.
 */
public interface Machine extends Comparable<Machine>
{
  String getIdAsString();

  CPU[] getCPUs();

  int getRAM();

  int getStorageCapacity();

  int getStoragePerformance();

  int getNetworkCapacity();

  int getNetworkPerformance();

  int getNrCPUCores();

  int getMaxCPUFrequency();

  public static interface CPU
  {
    Core[] getCores();

    int getMaxFrequency();

    public static interface Core
    {
      int getFrequency();
    }
  }

  /**
   * Size of a machine by some measure, e.g. its cores or its RAM.
   */
  public static interface SizeMetric
  {
    double getSize(Machine machine);
  }

  /**
   * Picks one machine out of several.
   */
  public static interface Selector
  {
    Machine select(Machine[] machines);
  }
}
