/*
 * Holds the unchanging hardware description of a machine: CPUs made of cores with bounded
 * frequencies, plus RAM, storage and network figures. Equality, hashing and natural order all come
 * from the string id that a subclass supplies. Arrays are copied on the way in and out, and the
 * highest core frequency is computed once at construction. Nested helpers work on any Machine: a
 * comparator that breaks id ties by hardware, size metrics that turn a machine into one number,
 * and selectors that pick one machine from an array (the first, a random one, or the largest by a
 * metric).
 */
package se.melsanor.cs.ds.causa.models;

import java.io.Serializable;
import java.util.Comparator;

import se.melsanor.cs.ds.causa.util.Util;

public abstract class AbstractMachine implements Machine, Serializable
{
  private static final long serialVersionUID = 1L;

  /* ----------------------------------------------------------------------- *
   * Constants
   * ----------------------------------------------------------------------- */
  
  /** Lower bound of storage capacity. */
  public static final int MIN_STORAGECAPACITY = 0;
  
  /** Upper bound of storage capacity. */
  public static final int MAX_STORAGECAPACITY = 64;

  /* ----------------------------------------------------------------------- *
   * Properties
   * ----------------------------------------------------------------------- */
  
  /** CPUs in the machine. */
  private final CPU[] cpus;

  private final int ram;

  private final int storageCapacity;

  private final int storagePerformance;

  private final int networkCapacity;

  private final int networkPerformance;

  /**
   * This value is derived from cpus rather than passed in, and it stays correct because cpus
   * cannot change after construction.
   */
  private final int maxCPUFrequency;

  /* ----------------------------------------------------------------------- *
   * Constructors
   * ----------------------------------------------------------------------- */

  public AbstractMachine(CPU[] cpus, int ram, int storageCapacity, int storagePerformance, int networkCapacity, int networkPerformance)
  {
    // Copying means later writes to the caller's array do not alter this machine; a null array
    // throws NullPointerException here.
    this.cpus = cpus.clone();
    this.ram = ram;
    this.storageCapacity = storageCapacity;
    this.storagePerformance = storagePerformance;
    this.networkCapacity = networkCapacity;
    this.networkPerformance = networkPerformance;

    /* ----------------------------------------------------------------------- *
     * Cache the highest CPU frequency of all cores for later use
     * ----------------------------------------------------------------------- */

    int maxCPUFrequency = cpus[0].getMaxFrequency();
    // The scan starts from cpus[0], so at least one CPU is required, and an empty array throws
    // ArrayIndexOutOfBoundsException. CPUs peaking at 2400 and 3200 give 3200.
    for (int i = 1; i < cpus.length; i++)
    {
      if (maxCPUFrequency < cpus[i].getMaxFrequency())
      {
        maxCPUFrequency = cpus[i].getMaxFrequency();
      }
    }
    this.maxCPUFrequency = maxCPUFrequency;
  }

  /* ----------------------------------------------------------------------- *
   * Machine implementation
   * ----------------------------------------------------------------------- */

  @Override
  abstract public String getIdAsString();

  @Override
  public CPU[] getCPUs()
  {
    // Returns a copy, so callers cannot replace or reorder this machine's CPUs. The CPU objects
    // are shared, but they have only final fields and hand out copies of their cores.
    return cpus.clone();
  }

  @Override
  public int getRAM()
  {
    return ram;
  }

  @Override
  public int getStorageCapacity()
  {
    return storageCapacity;
  }

  @Override
  public int getStoragePerformance()
  {
    return storagePerformance;
  }

  @Override
  public int getNetworkCapacity()
  {
    return networkCapacity;
  }

  @Override
  public int getNetworkPerformance()
  {
    return networkPerformance;
  }

  @Override
  public int getNrCPUCores()
  {
    // Counts cores across all CPUs, so CPUs with 4 and 8 cores give 12.
    int sum = 0;
    for (CPU cpu : cpus)
    {
      sum += cpu.getNrCores();
    }

    return sum;
  }

  @Override
  public int getMaxCPUFrequency()
  {
    return maxCPUFrequency;
  }

  /* ----------------------------------------------------------------------- *
   * `Object` implementation
   * ----------------------------------------------------------------------- */

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof AbstractMachine))
    {
      return false;
    }

    // Only the id string matters, so machines with the same id but different hardware are equal,
    // even across different subclasses; null fails the instanceof check and gives false.
    return getIdAsString().equals(((AbstractMachine) o).getIdAsString());
  }

  @Override
  public int hashCode()
  {
    // Hashes the same id string that equals compares, so machines that are equal always hash
    // alike.
    return getIdAsString().hashCode();
  }

  /* ----------------------------------------------------------------------- *
   * `Comparable<Machine>` implementation
   * ----------------------------------------------------------------------- */

  @Override
  public int compareTo(Machine rhs)
  {
    // Orders lexicographically by id, consistent with equals; hardware plays no part, and a null
    // rhs throws NullPointerException.
    return getIdAsString().compareTo(rhs.getIdAsString());
  }

  /* ----------------------------------------------------------------------- *
   * Functions
   * ----------------------------------------------------------------------- */

  public static int getNrCPUCores(Machine[] machines)
  {
    // Adds the per-machine core counts; an empty array gives 0, and the int sum wraps past
    // Integer.MAX_VALUE.
    int sum = 0;
    for (Machine machine : machines)
    {
      sum += machine.getNrCPUCores();
    }

    return sum;
  }

  public static int getRAM(Machine[] machines)
  {
    // Total RAM in the same units getRAM reports, or 0 for an empty array.
    int sum = 0;
    for (Machine machine : machines)
    {
      sum += machine.getRAM();
    }

    return sum;
  }

  /* ----------------------------------------------------------------------- *
   * Nested types
   * ----------------------------------------------------------------------- */

  public static abstract class AbstractId implements Serializable, Comparable<AbstractId>
  {
    private static final long serialVersionUID = 1L;

    private final String value;

    /**
     * An empty string throws IllegalArgumentException and a null one fails at isEmpty with
     * NullPointerException, so every id has at least one character.
     */
    public AbstractId(String value)
    {
      if (value.isEmpty())
      {
        throw new IllegalArgumentException();
      }
      this.value = value;
    }

    public String getValue()
    {
      return value;
    }

    @Override
    public boolean equals(Object rhs)
    {
      if (rhs instanceof AbstractId)
      {
        // Compares values only, so ids of different subclasses with the same string are equal.
        return value.equals(((AbstractId) rhs).value);
      }

      return false;
    }

    @Override
    public int hashCode()
    {
      return value.hashCode();
    }

    @Override
    public String toString()
    {
      return value;
    }

    @Override
    public int compareTo(AbstractId rhs)
    {
      // Orders ids lexicographically by value, consistent with equals and hashCode.
      return this.value.compareTo(rhs.getValue());
    }
  }

  public static abstract class AbstractLabel implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private final String value;

    /**
     * An empty string throws IllegalArgumentException and a null one fails at isEmpty, so every
     * label has at least one character.
     */
    public AbstractLabel(String value)
    {
      if (value.isEmpty())
      {
        throw new IllegalArgumentException();
      }
      this.value = value;
    }

    public String getValue()
    {
      return value;
    }

    @Override
    public boolean equals(Object rhs)
    {
      if (rhs instanceof AbstractLabel)
      {
        return value.equals(((AbstractLabel) rhs).value);
      }

      return false;
    }

    @Override
    public int hashCode()
    {
      return value.hashCode();
    }

    @Override
    public String toString()
    {
      return value;
    }

    public int compareTo(AbstractLabel rhs)
    {
      // Orders labels lexicographically by value, consistent with equals.
      return this.value.compareTo(rhs.getValue());
    }
  }

  public static class CPU implements Machine.CPU, Serializable
  {
    private static final long serialVersionUID = 1L;

    /* ----------------------------------------------------------------------- *
     * Constants
     * ----------------------------------------------------------------------- */

    public static final int MIN_NRCORES = 1;
    public static final int MAX_NRCORES = 64;

    /* ----------------------------------------------------------------------- *
     * Properties
     * ----------------------------------------------------------------------- */

    /** Cores in the CPU. */
    private final Core[] cores;

    private final int maxFrequency;

    /* ----------------------------------------------------------------------- *
     * Constructors
     * ----------------------------------------------------------------------- */

    public CPU(Core[] cores)
    {
      // The core count must lie between 1 and 64 inclusive; 0 or 65 cores throw. This also
      // guarantees that cores[0] exists for the frequency scan.
      if (cores.length < MIN_NRCORES)
      {
        throw new IllegalArgumentException();
      }
      if (cores.length > MAX_NRCORES)
      {
        throw new IllegalArgumentException();
      }
      // Copied so that later writes to the caller's array cannot change this CPU's cores.
      this.cores = cores.clone();

      /* ----------------------------------------------------------------------- *
       * Cache highest core frequency for later use
       * ----------------------------------------------------------------------- */

      int maxFrequency = cores[0].frequency;
      // Only the highest frequency is kept: cores at 2000, 3500 and 2800 give 3500.
      for (int i = 1; i < cores.length; i++)
      {
        if (maxFrequency < cores[i].frequency)
        {
          maxFrequency = cores[i].frequency;
        }
      }
      this.maxFrequency = maxFrequency;
    }

    /* ----------------------------------------------------------------------- *
     * `CPU` implementation
     * ----------------------------------------------------------------------- */

    @Override
    public Core[] getCores()
    {
      // Returns a copy; the Core objects are shared, but each holds only a final frequency.
      return cores.clone();
    }

    public int getNrCores()
    {
      return cores.length;
    }

    @Override
    public int getMaxFrequency()
    {
      return maxFrequency;
    }

    /* ----------------------------------------------------------------------- *
     * Nested types
     * ----------------------------------------------------------------------- */

    public static class Core implements Machine.CPU.Core, Serializable
    {
      private static final long serialVersionUID = 1L;

      /* ----------------------------------------------------------------------- *
       * Constants
       * ----------------------------------------------------------------------- */

      /** Lower bound of core frequency. */
      public static final int MIN_FREQUENCY = 1000;

      /** Upper bound of core frequency. */
      public static final int MAX_FREQUENCY = 4000;

      /* ----------------------------------------------------------------------- *
       * Properties
       * ----------------------------------------------------------------------- */

      private final int frequency;

      /* ----------------------------------------------------------------------- *
       * Constructors
       * ----------------------------------------------------------------------- */

      public Core(int frequency)
      {
        // The bounds are inclusive, so 1000 and 4000 are accepted while 999 or 4001 throw
        // IllegalArgumentException.
        if (frequency < MIN_FREQUENCY)
        {
          throw new IllegalArgumentException();
        }
        if (frequency > MAX_FREQUENCY)
        {
          throw new IllegalArgumentException();
        }

        this.frequency = frequency;
      }

      /* ----------------------------------------------------------------------- *
       * `Core` implementation
       * ----------------------------------------------------------------------- */

      @Override
      public int getFrequency()
      {
        return frequency;
      }
    } /* class; CPU.Core */
  } /* class; CPU */

  /* ----------------------------------------------------------------------- *
   * Comparators
   * ----------------------------------------------------------------------- */

  public static class _Comparator implements Comparator<Machine>
  {
    public static _Comparator SINGLETON = new _Comparator();

    private _Comparator()
    {
    }

    /**
     * Orders by id first, and compares hardware only for equal ids, in this order: CPU count, then
     * for each CPU its core count and each core's frequency by position, then RAM, storage
     * capacity, storage performance, network capacity and network performance. It returns 0 only
     * when every one of these matches, so it is finer than equals, which looks at ids alone.
     */
    @Override
    public int compare(Machine lhs, Machine rhs)
    {
      /* ----------------------------------------------------------------------- *
       * Compare ids
       * ----------------------------------------------------------------------- */

      String lhsId = lhs.getIdAsString();
      String rhsId = rhs.getIdAsString();
      if (!lhsId.equals(rhsId))
      {
        return lhsId.compareTo(rhsId);
      }

      /* ----------------------------------------------------------------------- *
       * Compare CPUs
       * ----------------------------------------------------------------------- */

      /* CPUs */
      Machine.CPU[] lhsCPUs = lhs.getCPUs();
      Machine.CPU[] rhsCPUs = rhs.getCPUs();
      if (lhsCPUs.length != rhsCPUs.length)
      {
        // Returns -1 or 1 instead of a difference of the values, which avoids int overflow; a
        // machine with 1 CPU sorts before one with 2.
        return (lhsCPUs.length < rhsCPUs.length ? -1 : 1);
      }
      for (int i = 0; i < lhsCPUs.length; i++)
      {

        /* Cores */
        Machine.CPU.Core[] lhsCores = lhsCPUs[i].getCores();
        Machine.CPU.Core[] rhsCores = rhsCPUs[i].getCores();
        if (lhsCores.length != rhsCores.length)
        {
          return (lhsCores.length < rhsCores.length ? -1 : 1);
        }
        // Cores are matched by position, so the same frequencies in a different order count as
        // different machines: 2000,3000 sorts before 3000,2000.
        for (int j = 0; j < lhsCores.length; j++)
        {

          /* Frequency */
          int lhsFrequency = lhsCores[j].getFrequency();
          int rhsFrequency = rhsCores[j].getFrequency();
          if (lhsFrequency != rhsFrequency)
          {
            return (lhsFrequency < rhsFrequency ? -1 : 1);
          }
        } /* for; Cores */

      } /* for; CPUs */

      /* RAM */
      int lhsRAM = lhs.getRAM();
      int rhsRAM = rhs.getRAM();
      if (lhsRAM != rhsRAM)
      {
        return (lhsRAM < rhsRAM ? -1 : 1);
      }

      /* Storage capacity */
      int lhsStorageCapacity = lhs.getStorageCapacity();
      int rhsStorageCapacity = rhs.getStorageCapacity();
      if (lhsStorageCapacity != rhsStorageCapacity)
      {
        return (lhsStorageCapacity < rhsStorageCapacity ? -1 : 1);
      }

      /* Storage performance */
      int lhsStoragePerformance = lhs.getStoragePerformance();
      int rhsStoragePerformance = rhs.getStoragePerformance();
      if (lhsStoragePerformance != rhsStoragePerformance)
      {
        return (lhsStoragePerformance < rhsStoragePerformance ? -1 : 1);
      }
      
      /* Network capacity */
      int lhsNetworkCapacity = lhs.getNetworkCapacity();
      int rhsNetworkCapacity = rhs.getNetworkCapacity();
      if (lhsNetworkCapacity != rhsNetworkCapacity)
      {
        return (lhsNetworkCapacity < rhsNetworkCapacity ? -1 : 1);
      }

      /* Network performance */
      int lhsNetworkPerformance = lhs.getNetworkPerformance();
      int rhsNetworkPerformance = rhs.getNetworkPerformance();
      if (lhsNetworkPerformance != rhsNetworkPerformance)
      {
        return (lhsNetworkPerformance < rhsNetworkPerformance ? -1 : 1);
      }

      /* ----------------------------------------------------------------------- *
       * If all properties are the same, then return equality
       * ----------------------------------------------------------------------- */

      return 0;
    }
  } /* class; Comparator<Machine> */
  
  /* ----------------------------------------------------------------------- *
   * `Machine`::`SizeMetric`
   * ----------------------------------------------------------------------- */
  
  public static class CPUCoreSizeMetric implements Machine.SizeMetric
  {
    public static Machine.SizeMetric SINGLETON = new CPUCoreSizeMetric();
    
    private CPUCoreSizeMetric()
    {
      
    }
    
    @Override
    public double getSize(Machine machine)
    {
      // The size is the total core count across all CPUs, widened to double.
      return machine.getNrCPUCores();
    }
  }
  
  public static class RAMSizeMetric implements Machine.SizeMetric
  {
    public static Machine.SizeMetric SINGLETON = new RAMSizeMetric();
    
    private RAMSizeMetric()
    {
      
    }
    
    @Override
    public double getSize(Machine vmachine)
    {
      // The size is the machine's RAM figure, widened to double.
      return vmachine.getRAM();
    }
  }
  
  public static class WeightedSizeMetric implements Machine.SizeMetric
  {
    public static final double MIN_WEIGHT = 0.0;
    public static final double MAX_WEIGHT = 1.0;
    
    private final Machine.SizeMetric metric1;
    private final Machine.SizeMetric metric2;
    private final double weight;
    
    private WeightedSizeMetric(Machine.SizeMetric metric1, Machine.SizeMetric metric2, double weight)
    {
      // The weight must lie in [0.0, 1.0] inclusive: 1.0 uses only metric1 and 0.0 uses only
      // metric2.
      if (weight < MIN_WEIGHT)
      {
        throw new IllegalArgumentException();
      }
      if (weight > MAX_WEIGHT)
      {
        throw new IllegalArgumentException();
      }
      
      this.metric1 = metric1;
      this.metric2 = metric2;
      this.weight = weight;
    }

    @Override
    public double getSize(Machine machine)
    {
      double value1 = metric1.getSize(machine); 
      double value2 = metric2.getSize(machine); 
      // A linear blend: weight 0.25 with metric1 = 8 and metric2 = 16 gives 0.25*8 + 0.75*16 = 14.
      // The raw values are added, so a metric with larger numbers weighs more unless the weight
      // offsets it.
      return (weight * value1) + ((1 - weight) * value2); 
    }
    
    public static Machine.SizeMetric getInstance(Machine.SizeMetric metric1, Machine.SizeMetric metric2, double weight)
    {
      // Each call builds a new instance, for any pair of metrics.
      return new WeightedSizeMetric(metric1, metric2, weight);
    }
  }
  
  public static class WeightedCPUCoreRAMSizeMetric extends WeightedSizeMetric
  {
    private WeightedCPUCoreRAMSizeMetric(double weight)
    {
      // Fixes metric1 to core count and metric2 to RAM, so the weight is the share given to cores;
      // weight 0.5 on 4 cores and 8 RAM gives 6.
      super(CPUCoreSizeMetric.SINGLETON, RAMSizeMetric.SINGLETON, weight);
    }

    public static Machine.SizeMetric getInstance(double weight)
    {
      return new WeightedCPUCoreRAMSizeMetric(weight);
    }
  }
  
  /* ----------------------------------------------------------------------- *
   * `Machine`::`Selector`
   * ----------------------------------------------------------------------- */
  
  public static class FirstComeFirstServeSelector implements Machine.Selector
  {
    public static final FirstComeFirstServeSelector SINGLETON = new FirstComeFirstServeSelector();
    
    private FirstComeFirstServeSelector()
    {
      
    }
    
    @Override
    public Machine select(Machine[] machines)
    {
      // An empty array throws IllegalArgumentException before any index is read.
      if (machines.length < 1)
      {
        throw new IllegalArgumentException();
      }
      
      // The result depends only on array order; the other elements are never looked at.
      return machines[0];
    }
  }
  
  public static class RandomSelector implements Machine.Selector
  {
    public static final RandomSelector SINGLETON = new RandomSelector();
    
    private RandomSelector()
    {
      
    }
    
    @Override
    public Machine select(Machine[] machines)
    {
      // Delegates the choice to Util.getRandom over the whole array.
      return Util.getRandom(machines);
    }
  }
  
  public static class SizeSelector implements Selector
  {
    private final Machine.SizeMetric sizeMetric;
    
    public SizeSelector(Machine.SizeMetric sizeMetric)
    {
      this.sizeMetric = sizeMetric;
    }
    
    @Override
    public Machine select(Machine[] machines)
    {
      // Delegates to Util.getLargest with the metric given at construction, so one selector class
      // can pick by cores, by RAM or by a weighted blend.
      return Util.<Machine>getLargest(machines, sizeMetric);
    }
    
  }
}
