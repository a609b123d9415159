-- sample schema of the query service: monthly sales by region, and a procedure over them
drop procedure if exists sales_by_region;
drop table if exists monthly_sales;

create table monthly_sales (
  sale_month date not null,
  region varchar(20) not null,
  amount decimal(12,2) not null,
  cost decimal(12,2) not null,
  primary key (sale_month, region)
);

insert into monthly_sales (sale_month, region, amount, cost) values
  ('2025-01-01', 'north', 1000.00, 800.00),
  ('2025-02-01', 'north', 1100.00, 880.00),
  ('2025-03-01', 'north', 1210.00, 950.00),
  ('2025-04-01', 'north', 1331.00, 1000.00),
  ('2025-05-01', 'north', 1464.10, 1100.00),
  ('2025-06-01', 'north', 1610.51, 1200.00),
  ('2025-01-01', 'south', 500.00, 450.00),
  ('2025-02-01', 'south', 520.00, 460.00),
  ('2025-03-01', 'south', 560.00, 480.00),
  ('2025-04-01', 'south', 610.00, 500.00),
  ('2025-05-01', 'south', 650.00, 520.00),
  ('2025-06-01', 'south', 700.00, 560.00);

create procedure sales_by_region(in p_region varchar(20), in p_min decimal(12,2))
  select date_format(sale_month, '%Y%m') as fxjd_, region, amount, cost
  from monthly_sales where region like p_region and (p_min is null or amount >= p_min)
  order by sale_month, region;
