create table example_person (id int, name varchar(20));
insert into example_person values (1, 'Li');
insert into example_person values (2, 'Wang');
select * from example_person order by id;
select * from no_such_table;
drop table example_person;
